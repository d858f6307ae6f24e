package com.syvitia.sdk.service;

/**
 * Requests to the IGG payment servers: the product list and the payment gateway.
 */
public class IGGPaymentService extends IGGService {
}
