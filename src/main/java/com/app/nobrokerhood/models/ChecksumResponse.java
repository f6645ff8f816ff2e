/*
 * A Gson model for a checksum reply: a message taken from the JSON key msg, an integer sts, and a
 * string-to-string data map.
 */
package com.app.nobrokerhood.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ChecksumResponse {
  /**
   * The field name differs from the JSON key, and this annotation is what lets Gson fill message.
   */
  @SerializedName("msg")
  private String message;
  private int sts;
  private HashMap<String, String> data;

  public HashMap<String, String> getData() {
    return data;
  }

  public String getMessage() {
    return message;
  }

  public int getSts() {
    return sts;
  }

  public void setData(HashMap<String, String> data) {
    this.data = data;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setSts(int sts) {
    this.sts = sts;
  }
}
