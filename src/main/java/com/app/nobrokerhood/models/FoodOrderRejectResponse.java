/*
 * Response subtype for rejecting an order that adds no fields of its own.
 */
package com.app.nobrokerhood.models;

public class FoodOrderRejectResponse extends Response {
}
