/*
 * Orders elements by descending date() by swapping the operands to compareValues, so null dates
 * come last.
 */
package com.dradenia.projectdetail.edlibrary

import unnamed.DocumentItem

class DescendingDateComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as DocumentItem).date(),
                (o1 as DocumentItem).date())
    }
}
