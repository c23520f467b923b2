/*
 * Orders elements by ascending size(), casting each to DocumentItem; compareValues puts null sizes
 * first.
 */
package com.dradenia.projectdetail.edlibrary

import unnamed.DocumentItem

class AscendingSizeComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DocumentItem).size(),
                (o2 as DocumentItem).size())
    }
}
