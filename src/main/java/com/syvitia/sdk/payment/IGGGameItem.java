package com.syvitia.sdk.payment;

/**
 * A product of the IGG payment catalogue, as the engine's jniCallback.onProductLst receives it.
 */
public class IGGGameItem {
}
