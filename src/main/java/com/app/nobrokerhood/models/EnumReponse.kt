/*
 * Response subclass carrying an untyped data list, given at construction and replaceable through
 * setData.
 */
package com.app.nobrokerhood.models

class EnumReponse : Response {
    private var data : List<Any>
    public constructor(data: List<Any>) : super() {
        this.data = data;
    }

    public fun getData(): List<Any> {
        return data;
    }

    public fun setData(data: List<Any>) {
        this.data = data;
    }
}
