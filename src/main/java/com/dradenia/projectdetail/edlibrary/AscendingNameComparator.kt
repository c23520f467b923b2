/*
 * Orders elements by ascending name(), casting each to DocumentItem; compareValues puts null names
 * first.
 */
package com.dradenia.projectdetail.edlibrary

import unnamed.DocumentItem

class AscendingNameComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DocumentItem).name(),
                (o2 as DocumentItem).name())
    }
}
