/*
 * Orders elements by descending size() by swapping the operands to compareValues, so null sizes
 * come last.
 */
package com.dradenia.projectdetail.edlibrary

import unnamed.DocumentItem

class DescendingSizeComparator<T>: Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as DocumentItem).size(),
                (o1 as DocumentItem).size())
    }
}
