/*
 * When the registration success dialog's OK is pressed, it starts the submit button's loading
 * state, copies the registered number into the sender field and looks up that sender with
 * loadCustomer.
 */
package com.solritra.MMDMR;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

class AddCustomerOkListener implements Closure {

    final AddCustomerCallback addCustomerCallback;

    AddCustomerOkListener(AddCustomerCallback addCustomerCallback) {
        this.addCustomerCallback = addCustomerCallback;
    }

    @Override
    public void exec() {
        addCustomerCallback.registerListener.host.submitButton.startLoading();
        addCustomerCallback.registerListener.host.senderMobileInput.setText(addCustomerCallback.mobile);
        addCustomerCallback.registerListener.host.loadCustomer(addCustomerCallback.mobile);
    }

}
