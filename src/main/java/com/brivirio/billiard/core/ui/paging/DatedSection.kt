/*
 * Pairs a section index with an integer sort key, visible only within this file.
 */
package com.brivirio.billiard.core.ui.paging

private data class DatedSection(val sectionIndex: Int, val sortKey: Int)
