/*
 * Pairs a category title with the list of its subcategory names.
 */
package com.app.nobrokerhood.models

class AdminFbCategory(var title: String, var sub_category: List<String>)
