/*
 * Receives a gift-status outcome; onFail gets one of these nonzero codes.
 */
package com.zallarix.zmgamesdk.core.gifts;

public interface IGetGiftStatus {

    int RESULT_SUCCESS = 0;
    int RESULT_FAIL = 1;
    int NO_PERMISSION = 2;
    int HAS_NO_RECEIVE = 3;

    void onSuccess();

    void onFail(int resultCode);
}
