package com.app.nobrokerhood.models;

/**
 * Answer of a society referral (ApiUrls.ADMIN_REFER_URL): sts and msg.
 */
public class AdminReferResponse extends Response {
}
