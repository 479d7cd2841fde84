/*
 * Static helpers that walk collections through Crawlable callbacks and compare lists. iterate runs
 * the callback for each item and applies the returned Action, either stopping or removing the item
 * through the iterator. indexOf and the ordered branch of getLastMatchingIndex are built on
 * iterate and write their answer into a CrawlIndex. isSameDataInLists and getFirstDifferentIndex
 * both derive from getLastMatchingIndex, which compares either position by position or as
 * unordered multisets.
 */
package com.soldador.support.app.iteration;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;

import com.soldador.support.log.StLog;

import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

public class StCrawlable {

    /**
     * Null-safe equality: two nulls are equal, a single null is not.
     */
    @CheckResult
    public static boolean equals(final Object pA, final Object pB) {
        return Objects.equals(pA, pB);
    }

    public static <T> void iterate(
            @Nullable final Collection<T> pList,
            @Nullable final Crawlable<T> pCrawlable) {
        // Does nothing if either argument is null. Removal goes through Iterator.remove, so the
        // collection's iterator must support it.
        if (pList == null || pCrawlable == null) return;
        final Iterator<T> iter;
        final ListIterator<T> iterList;
        final boolean useIndex;
        if (pList instanceof List) {
            useIndex = true;
            iterList = ((List<T>)pList).listIterator();
            iter = iterList;
        } else {
            iterList = null;
            useIndex = false;
            iter = pList.iterator();
        }
        int i = -1;
        while (iter.hasNext()) {

            // For a List the index is the ListIterator position, which shifts after removals;
            // other collections get a count of items visited. Removing the item at 0 of [a, b]
            // then reports b as 0 for a List but 1 otherwise.
            if (useIndex) i = iterList.nextIndex();
            else i++;
            
            // The callback also gets the iterator, so it can act on the collection besides
            // returning an Action.
            final Crawlable.Action action = pCrawlable.iterate(i, iter.next(), iter);
            
            switch (action) {
                case RemoveItemKeepIterating:
                    iter.remove();
                    break;
                case RemoveItemStopIterating:
                    iter.remove();
                    return;
                case KeepIterating:
                    break;
                case StopIterating:
                    return;
            }
            
        }
    }

    /**
     * Equality lookup through List.indexOf; -1 when the list is null or the item is absent.
     */
    @CheckResult
    public static <T> int indexOf(
            @Nullable final List<T> pList, 
            @Nullable final T pItem) {
        return indexOf(pList, pItem, null, true);
    }

    /**
     * With pAllowUseListIndexOf true the comparator is ignored and List.indexOf decides. Otherwise
     * the list is scanned, and the first item comparing as 0 to pItem gives the index. Both paths
     * return -1 for no match.
     */
    @CheckResult
    public static <T> int indexOf(
            @Nullable final List<T> pList,
            @Nullable final T pItem,
            @Nullable final Comparator<T> pComparator, 
            final boolean pAllowUseListIndexOf) {
        if (pList == null) return -1;
        else if (pAllowUseListIndexOf) return pList.indexOf(pItem);
        else {
            final CrawlIndex index = new CrawlIndex();
            iterate(pList, (i, t, iterator) -> {
                // The comparator receives pItem first and the list item second.
                if (pComparator.compare(pItem, t) == 0) {
                    index.index = i;
                    return Crawlable.Action.StopIterating;
                } else {
                    return Crawlable.Action.KeepIterating;
                }
            });
            return index.index;
        }
    }

    /**
     * Compares as unordered multisets with no index limit.
     */
    public static <T> boolean isSameDataInLists(
            @Nullable final List<T> pListOne,
            @Nullable final List<T> pListTwo,
            @Nullable final Comparator<T> pComparator) {
        return isSameDataInLists(pListOne, pListTwo, pComparator, false);
    }
    
    /**
     * Passes -1, which disables the pCheckUntilIndex limit.
     */
    public static <T> boolean isSameDataInLists(
            @Nullable final List<T> pListOne,
            @Nullable final List<T> pListTwo,
            @Nullable final Comparator<T> pComparator, 
            final boolean pAssumeSameOrderWhenComparing) {
        return isSameDataInLists(pListOne, pListTwo, pComparator, pAssumeSameOrderWhenComparing, -1);
    }
    
    /**
     * Two nulls or two empty lists are equal; one null or a size mismatch is not. Otherwise the
     * result is true only if matching reaches the last index, so a pCheckUntilIndex below size - 1
     * ends the scan early and yields false.
     */
    public static <T> boolean isSameDataInLists(
            @Nullable final List<T> pListOne,
            @Nullable final List<T> pListTwo,
            @Nullable final Comparator<T> pComparator, 
            final boolean pAssumeSameOrderWhenComparing,
            final int pCheckUntilIndex) {
        if (pListOne == null && pListTwo == null) return true;
        else if (pListOne == null) return false;
        else if (pListTwo == null) return false;
        else if (pListOne.size() == 0 && pListTwo.size() == 0) return true;
        else if (pListOne.size() != pListTwo.size()) return false;
        else {
            final int lastMatchingIndex = getLastMatchingIndex(
                    pListOne,
                    pListTwo,
                    pComparator,
                    pAssumeSameOrderWhenComparing,
                    pCheckUntilIndex);
            return lastMatchingIndex != -1 && lastMatchingIndex == pListOne.size() - 1;
        }
    }

    /**
     * Returns the index of the last element matched before the first failure, or -1 when nothing
     * matched or a list is null. Items are compared with pComparator when one is given, else with
     * equals called on the listOne item. A pCheckUntilIndex of 0 or more stops the scan once that
     * index matches.
     */
    public static <T> int getLastMatchingIndex(
            @Nullable final List<T> pListOne,
            @Nullable final List<T> pListTwo,
            @Nullable final Comparator<T> pComparator,
            final boolean pAssumeSameOrderWhenComparing,
            final int pCheckUntilIndex) {
        if (pListOne == null) {
            if (StLog.LOG_ENABLED) StLog.log(StCrawlable.class, "isSameDataInLists() | listOne is", "null");
            return -1;
        } else if (pListTwo == null) {
            if (StLog.LOG_ENABLED) StLog.log(StCrawlable.class, "isSameDataInLists() | listTwo is", "null");
            return -1;
        } else {
            final boolean useCheckUntilIndex = pCheckUntilIndex > -1;
            // Ordered mode checks element i of listOne against element i of listTwo and stops at
            // the first mismatch. For [a, b, c] against [a, x, c] the result is 0.
            if (pAssumeSameOrderWhenComparing) {
                final CrawlIndex index = new CrawlIndex();
                iterate(pListOne, (i, t, iterator) -> {
                    // listOne is longer than listTwo; stop at listTwo's end.
                    if (i > pListTwo.size() - 1) {
                        return Crawlable.Action.StopIterating;
                    } else if (pComparator != null && pComparator.compare(t, pListTwo.get(i)) != 0) {
                        return Crawlable.Action.StopIterating;
                    } else if (pComparator == null && !t.equals(pListTwo.get(i))) {
                        return Crawlable.Action.StopIterating;
                    } else {
                        // Recorded only after a match, so index holds the last consecutive match.
                        index.index = i;
                        if (useCheckUntilIndex && i == pCheckUntilIndex) {
                            return Crawlable.Action.StopIterating;
                        } else {
                            return Crawlable.Action.KeepIterating;
                        }
                    }
                });
                if (StLog.LOG_ENABLED) StLog.log(StCrawlable.class, new Object[] {
                        "isSameDataInLists() | Last matching index", index.index,
                        "listOne.size()", pListOne.size(), 
                        "listTwo.size()", pListTwo.size()});
                return index.index;
            }
            else {
                // Not same order, must brute force compare.
                int i = -1;
                // Marks listTwo slots already claimed, so each listTwo item matches at most one
                // listOne item and duplicates count. For [a, a] against [a, b], the first a claims
                // slot 0, the second a finds no free a, and the result is 0.
                final boolean[] usedTwo = new boolean[pListTwo.size()];
                // listOne items are taken in order, and each scans listTwo for the first unclaimed
                // equal item, so the cost grows with the product of the two sizes.
                for (final T iterOne : pListOne) {
                    boolean matchOne = false;
                    for (int j = 0; j < pListTwo.size(); j++) {
                        final T iterTwo = pListTwo.get(j);
                        if (!usedTwo[j] && ((pComparator != null && pComparator.compare(iterOne, iterTwo) == 0) || (
                                pComparator == null && iterOne.equals(iterTwo)))) {
                            usedTwo[j] = true;
                            matchOne = true;
                            break;
                        }
                    }
                    if (!matchOne) {
                        if (StLog.LOG_ENABLED) StLog.log(StCrawlable.class, new Object[] {
                                "isSameDataInLists() | Failed to find iterOne", iterOne,
                                "i", i, 
                                "listOne.size()", pListOne.size(),
                                "listTwo.size()", pListTwo.size()});
                        // i is the index of the last listOne item matched, or -1 if the first one
                        // failed.
                        return i;
                    } else {
                        i++;
                        // Stop once the item at pCheckUntilIndex has matched.
                        if (useCheckUntilIndex && i == pCheckUntilIndex) {
                            break;
                        }
                    }
                    
                }

                if (StLog.LOG_ENABLED) StLog.log(StCrawlable.class, new Object[] {
                        "isSameDataInLists() | Lists are same up until index", i});
                return i;
            }
        }
    }

    /**
     * One past the last matching index: 0 when nothing matched or a list is null. Ordered [a, b,
     * c] against [a, b, x] gives 2, and a fully matched listOne gives its size.
     */
    public static <T> int getFirstDifferentIndex(
            @Nullable final List<T> pListOne,
            @Nullable final List<T> pListTwo,
            @Nullable final Comparator<T> pComparator,
            final boolean pAssumeSameOrderWhenComparing,
            final int pCheckUntilIndex) {
        return getLastMatchingIndex(pListOne, pListTwo, pComparator, pAssumeSameOrderWhenComparing, pCheckUntilIndex) + 1;
    }
}
