/*
 * Called by Firebase when the messaging token is refreshed; fetches the new token and saves it in
 * preferences through ParagonUtils.preferenceSaveToken.
 */
package co.lorlalin.myparagongadget.push;

import co.lorlalin.myparagongadget.ParagonUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {


    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ParagonUtils.preferenceSaveToken(getApplicationContext(),refreshedToken);
    }
}
