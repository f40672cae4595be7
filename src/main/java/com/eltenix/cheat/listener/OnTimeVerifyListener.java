/*
 * Callback that receives the TimeStatus once for each verify call that has a listener.
 */
package com.eltenix.cheat.listener;

import com.eltenix.cheat.consts.TimeStatus;

public interface OnTimeVerifyListener {
    void onVerify(TimeStatus status);
}
