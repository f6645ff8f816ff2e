/*
 * Response subtype for unsubscribing that adds no fields of its own.
 */
package com.app.nobrokerhood.models;

public class ClassUnSubscribeResponse extends Response {
}
