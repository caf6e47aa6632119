/*
 * Turns a registration response into one listener call: a transport failure or any server error,
 * apart from a duplicate email, becomes onNetworkError, and a response with no error passes the
 * new uuid to onRegisterSuccess.
 */
package hu.daltavik.lungtumourfilter.backend;

import io.swagger.client.ApiException;
import io.swagger.client.model.RegistrationResponse;

import java.util.List;
import java.util.Map;

class RegistrationCallback extends BaseCallback<RegistrationResponse> {
    private Backend.RegistrationListener listener;

    RegistrationCallback(Backend.RegistrationListener l) {
        listener = l;
    }

    @Override
    public void onFailure(ApiException e, int statusCode, Map<String, List<String>> responseHeaders) {
        e.printStackTrace();
        listener.onNetworkError();
    }

    @Override
    public void onSuccess(RegistrationResponse result, int statusCode, Map<String, List<String>> responseHeaders) {
        if (result.getError() != null) {
            // Only a message containing email_not_unique is treated as an existing account.
            if (result.getError().getMessage().contains("email_not_unique")) {
                listener.onAlreadyRegistered();
            } else {
                listener.onNetworkError();
            }
        } else {
            listener.onRegisterSuccess(result.getData().getUuid());
        }
    }
}
