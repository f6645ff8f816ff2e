/*
 * Names the three payment gateway options as enum constants.
 */
package com.app.nobrokerhood.payment;

public enum PaymentGateway {
    PAY_TM,
    RAZOR_PAY,
    RAZOR_PAY_HDFC
}
