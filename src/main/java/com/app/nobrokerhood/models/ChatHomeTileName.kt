/*
 * HomeTileNames subclass that adds a navigation title.
 */
package com.app.nobrokerhood.models

class ChatHomeTileName(var navigation_title: String):HomeTileNames()
