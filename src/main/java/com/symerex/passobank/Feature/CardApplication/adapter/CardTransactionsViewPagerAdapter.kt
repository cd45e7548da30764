/*
 * Supplies a fixed set of three card-transaction pages to a ViewPager. getItem matches the page
 * position against the CardTransactionType values and creates each fragment lazily with the
 * adapter's card. Each fragment is cached in a public field, so the same instance is returned for
 * that position from then on.
 */
package com.symerex.passobank.Feature.CardApplication.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.symerex.passobank.Feature.Cards.CardTransaction.view.InProcessFragment
import com.symerex.passobank.Feature.Cards.CardTransaction.view.StatementFragment
import com.symerex.passobank.Feature.Cards.CardTransaction.view.WaitingProvisionsFragment
import com.symerex.passobank.Feature.Core.Enums.CardTransactionType
import com.symerex.passobank.Feature.Core.Model.Card

import java.util.ArrayList

class CardTransactionsViewPagerAdapter(
    fm: FragmentManager,
    private val titleList: ArrayList<String>,
    var card: Card?
) : FragmentStatePagerAdapter(fm) {

    var statementFragment: StatementFragment? = null
    var inProcessFragment: InProcessFragment? = null
    var waitingProvisionsFragment: WaitingProvisionsFragment? = null

    /**
     * Each position must equal one of the three enum values; for example, a position matching none
     * of them leaves fragment null.
     */
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = null
        when {
            position == CardTransactionType.InProcess.value -> {
                // The card is read only when the fragment is first created, so reassigning card
                // later does not change an existing fragment.
                if (inProcessFragment == null)
                    inProcessFragment = InProcessFragment.newInstance(this.card)
                fragment = inProcessFragment
            }
            position == CardTransactionType.WaitingProvisions.value -> {
                if (waitingProvisionsFragment == null)
                    waitingProvisionsFragment = WaitingProvisionsFragment.newInstance(this.card)
                fragment = waitingProvisionsFragment
            }
            position == CardTransactionType.Statement.value -> {
                if (statementFragment == null)
                    statementFragment = StatementFragment.newInstance(this.card)
                fragment = statementFragment
            }
        }
        // With no matching branch, this non-null assertion throws a NullPointerException.
        return fragment!!
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // titleList needs at least getCount() entries; a shorter list throws
        // IndexOutOfBoundsException when the pager asks for a title.
        return titleList[position]
    }

    override fun getCount(): Int {
        // The count must match the three branches in getItem, or positions beyond them fail at the
        // assertion.
        return 3
    }
}
