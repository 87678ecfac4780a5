package ir.cydaro.partakcustomerRahanet.menu;

import ir.cydaro.partakcustomerRahanet.R;

/**
 * The services for sale: the same list as ByTraffic, leading to the service pre-invoice.
 */
public class ByService extends ByTraffic {

    @Override
    protected String getPageTitle() {
        return getString(R.string.ic_1);
    }

    @Override
    protected String getListKey() {
        return "serviceList";
    }

    @Override
    protected String getFactorAction() {
        return getFactorPackage() + "ViewServiceFactor";
    }

    @Override
    protected String getFactorKey() {
        return "factorServiceDetails";
    }
}
