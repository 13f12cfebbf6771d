package co.kr.tordeno.chinameishi.push;

import android.util.Log;

import co.kr.tordeno.chinameishi.util.Prefs;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.waldget.stamp.util.ServerUtil;

public class IDService extends FirebaseInstanceIdService {

  /**
   * Called if InstanceID token is updated. Note that this is also called when the InstanceID token
   * is initially generated.
   */
  @Override
  public void onTokenRefresh() {
    // Get updated InstanceID token.
    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
    Log.d("IDService", "Refreshed token: " + refreshedToken);

    // Send the Instance ID token to the push server.
    registerToken(refreshedToken);
  }

  /**
   * Passes the refresh on to PushManager for the stored user; the token argument itself is not
   * forwarded, and the server reply is only logged.
   */
  private void registerToken(String token) {

    String uid = Prefs.getUserId(this);

    // A null, empty or "-1" user id means no user, so nothing is sent.
    if (uid != null && !uid.equalsIgnoreCase("-1") && !uid.equalsIgnoreCase("")) {
      PushManager.registerPushToken(this, new ServerUtil.ResultInterface() {
        @Override
        public void callbackResult(String result) {
          Log.d("test", "result : " + result);
        }
      }, uid);
    }
  }
}
