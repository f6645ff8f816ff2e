/*
 * Adds nothing to Response, so a caller reads only the status and message.
 */
package com.app.nobrokerhood.models;

public class PostNoticeResponse extends Response {
}
