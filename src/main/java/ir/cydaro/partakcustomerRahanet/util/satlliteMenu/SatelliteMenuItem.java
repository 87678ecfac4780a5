package ir.cydaro.partakcustomerRahanet.util.satlliteMenu;

/**
 * One item of the satellite menu: the id reported when it is tapped and the string resource it
 * shows.
 */
public class SatelliteMenuItem {

    private final int id;
    private final int textResource;

    public SatelliteMenuItem(int id, int textResource) {
        this.id = id;
        this.textResource = textResource;
    }

    public int getId() {
        return id;
    }

    public int getTextResource() {
        return textResource;
    }
}
