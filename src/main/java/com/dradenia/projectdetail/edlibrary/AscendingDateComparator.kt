/*
 * Orders elements by ascending date(), casting each to DocumentItem; compareValues puts null dates
 * first.
 */
package com.dradenia.projectdetail.edlibrary

import unnamed.DocumentItem

class AscendingDateComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as DocumentItem).date(),
                (o2 as DocumentItem).date())
    }
}
