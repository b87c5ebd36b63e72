package com.brarador.authentication;

/**
 * A bank-app URL scheme the payment page may open, read by Gson from the scheme list.
 */
class PaymentScheme {
    String scheme;
}
