package com.ralvovo.pregnancy.notification;

/**
 * Posted on EventBus when the payment screen has its answer.
 */
public class PayResultEvent {
    public String paySuccess;

    public PayResultEvent(String paySuccess) {
        this.paySuccess = paySuccess;
    }
}
