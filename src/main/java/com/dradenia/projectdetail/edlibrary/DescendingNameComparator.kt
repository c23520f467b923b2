/*
 * Orders elements by descending name() by swapping the operands to compareValues, so null names
 * come last.
 */
package com.dradenia.projectdetail.edlibrary

import unnamed.DocumentItem

class DescendingNameComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as DocumentItem).name(),
                (o1 as DocumentItem).name())
    }
}
