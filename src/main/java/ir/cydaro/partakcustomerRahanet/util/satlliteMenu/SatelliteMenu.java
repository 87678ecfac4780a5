/*
 * Builds the main button in the constructor and the item buttons in addItems, all anchored
 * bottom-left in this FrameLayout. Each item is moved by translation to a point on a circle 140 dp
 * out, at the angle the degree provider gives within 90 degrees. A single opened flag, changed
 * only through setOpened, drives the visibility of the item buttons. The item listener is read at
 * tap time, so it can be set before or after addItems.
 */
package ir.cydaro.partakcustomerRahanet.util.satlliteMenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A main button in the bottom-left corner whose items open on a quarter circle around it. Tapping
 * the main button opens or closes the items and runs the click listener set on the menu itself;
 * tapping an item closes them and reports the item's id.
 */
public class SatelliteMenu extends FrameLayout {

    /**
     * Receives the id of the SatelliteMenuItem whose button was tapped.
     */
    public interface SateliteClickedListener {
        void eventOccured(int id);
    }

    private static final float TOTAL_DEGREES = 90f;
    /**
     * A radius in dp, converted to pixels in addItems with the screen density; for example, 140 dp
     * at a density of 2 is 280 px.
     */
    private static final int DISTANCE_DP = 140;

    private final Button mainButton;
    private final List<Button> itemButtons = new ArrayList<Button>();
    private IDegreeProvider degreeProvider = new LinearDegreeProvider();
    private SateliteClickedListener itemClickedListener;
    /**
     * Starts false, so items added before any tap are hidden.
     */
    private boolean opened;

    public SatelliteMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mainButton = new Button(context);
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is toggled first, then performClick runs the menu's own click
                // listener, so that listener sees the new opened state.
                setOpened(!opened);
                performClick();
            }
        });
        addView(mainButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
    }

    /**
     * Sets the main button's text from a string resource.
     */
    public void setMainImage(int textResource) {
        mainButton.setText(textResource);
    }

    public void setOnItemClickedListener(SateliteClickedListener listener) {
        itemClickedListener = listener;
    }

    /**
     * Each call adds more buttons beside those already present rather than replacing them.
     */
    public void addItems(List<SatelliteMenuItem> items) {
        float distance = DISTANCE_DP * getResources().getDisplayMetrics().density;
        // For example, three items get 0, 45 and 90 degrees.
        float[] degrees = degreeProvider.getDegrees(items.size(), TOTAL_DEGREES);
        for (int i = 0; i < items.size(); i++) {
            final SatelliteMenuItem item = items.get(i);
            Button itemButton = new Button(getContext());
            itemButton.setText(item.getTextResource());
            // cos gives the offset to the right and the negated sin the offset upward, since
            // screen y grows downward. So 0 degrees sits to the right of the main button and 90
            // degrees straight above it; at 45 degrees and 280 px, each offset is about 198 px.
            itemButton.setTranslationX((float) (distance * Math.cos(Math.toRadians(degrees[i]))));
            itemButton.setTranslationY((float) (-distance * Math.sin(Math.toRadians(degrees[i]))));
            // Matches the current state, so items added while the menu is open appear at once.
            itemButton.setVisibility(opened ? VISIBLE : GONE);
            itemButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the item is reported, so it is already shut when the
                    // listener starts another screen.
                    setOpened(false);
                    if (itemClickedListener != null) {
                        itemClickedListener.eventOccured(item.getId());
                    }
                }
            });
            addView(itemButton, new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
            itemButtons.add(itemButton);
        }
        // Items are added after the main button, so without this they would be drawn over it.
        mainButton.bringToFront();
    }

    /**
     * Only the buttons already in itemButtons change here; items added later take the state in
     * addItems.
     */
    private void setOpened(boolean opened) {
        this.opened = opened;
        for (Button itemButton : itemButtons) {
            itemButton.setVisibility(opened ? VISIBLE : GONE);
        }
    }
}
