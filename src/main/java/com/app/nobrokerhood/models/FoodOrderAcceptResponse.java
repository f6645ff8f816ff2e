/*
 * Response subtype for accepting an order that adds no fields of its own.
 */
package com.app.nobrokerhood.models;

public class FoodOrderAcceptResponse extends Response {
}
