/* Stand-in for the iFLYOS SDK's callback type (the SDK's main part is not served): gets the raw reply
   of an IFlyHome call, or the failure of a call that got no reply. */
package com.iflytek.home.sdk.callback;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseCallback {
    void onResponse(Response<String> response);

    void onFailure(Call<String> call, Throwable t);
}
