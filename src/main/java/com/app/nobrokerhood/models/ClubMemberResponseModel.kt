/*
 * Extends Response with a Member payload. Each Member field is a lateinit String, so reading one
 * before it is assigned throws UninitializedPropertyAccessException.
 */
package com.app.nobrokerhood.models

class ClubMemberResponseModel : Response() {
    lateinit var data: Member

    /**
     * Every field is held as a String.
     */
    class Member {
        lateinit var membershipNo: String
        lateinit var displayName: String
        lateinit var openingBalance: String
        lateinit var closingBalance: String
        lateinit var billStartDate: String
        lateinit var billEndDate: String
        lateinit var configKey: String
        lateinit var billValidFrom: String
        lateinit var billValidTo: String
        lateinit var billConfigId: String
    }
}
