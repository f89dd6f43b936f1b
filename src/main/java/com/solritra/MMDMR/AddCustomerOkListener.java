package com.solritra.MMDMR;

import c.c.a.a.j.a_2;

/**
 * On OK after registration, this puts the mobile back into the lookup field and repeats the
 * lookup, skipping the location check.
 */
class AddCustomerOkListener implements a_2 {

    final AddCustomerCallback addCustomerCallback;

    AddCustomerOkListener(AddCustomerCallback addCustomerCallback) {
        this.addCustomerCallback = addCustomerCallback;
    }

    @Override
    public void a() {
        addCustomerCallback.registerListener.host.submitButton.P();
        addCustomerCallback.registerListener.host.senderMobileInput.setText(addCustomerCallback.mobile);
        addCustomerCallback.registerListener.host.loadCustomer(addCustomerCallback.mobile);
    }

}
