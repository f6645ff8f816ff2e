/*
 * Holds a tile title for each combination of chat, forum and polls being shown.
 */
package com.app.nobrokerhood.models

class ChatForumTitle(
    var chat: ChatHomeTileName,
    var forum: ChatHomeTileName,
    var polls: ChatHomeTileName,
    var chat_forum: ChatHomeTileName,
    var chat_polls: ChatHomeTileName,
    var forum_polls: ChatHomeTileName,
    var chat_forum_polls: ChatHomeTileName

)
