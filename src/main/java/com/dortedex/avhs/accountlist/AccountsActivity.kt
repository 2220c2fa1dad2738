/*
 * Shows the list of accounts in a RecyclerView whose adapter comes from AccountsViewModel, and
 * relays the view model's events to the UI: a posted Account opens the bottom menu, and navigation
 * events go to the shared navigation observer. The view model's background tasks are cancelled
 * when the activity stops without window focus, and on back press. While tasks are running, back
 * only cancels them and the screen stays open.
 */
package com.dortedex.avhs.accountlist

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.dortedex.avhs.BaseActivity
import com.dortedex.avhs.R
import com.dortedex.avhs.analytics.AnalyticsAPI
import com.dortedex.avhs.data.Account
import com.dortedex.avhs.databinding.ActivityAccountsBinding
import com.dortedex.avhs.navigation.NavigationHelper

class AccountsActivity : BaseActivity() {

    private lateinit var viewModel: AccountsViewModel

    private lateinit var binding: ActivityAccountsBinding

    override fun getAnalyticsScreenName(): AnalyticsAPI.ScreenName = AnalyticsAPI.ScreenName.ACCOUNTS

    /**
     * LiveData may deliver null, so a null account opens no menu.
     */
    private val bottomMenuObserver = Observer<Account> { account ->
        account?.let { showBottomMenu(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView<ActivityAccountsBinding>(
                this, R.layout.activity_accounts)

        viewModel = ViewModelProviders.of(this).get(AccountsViewModel::class.java)

        binding.viewModel = viewModel
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter belongs to the view model, so it survives when the activity is recreated.
        binding.recyclerView.adapter = viewModel.listViewAdapter

        viewModel.bottomMenuData.observe(this, bottomMenuObserver)

        viewModel.navigationData.observe(this, navigationObserver)

        setTitle(R.string.account_list_activity_title)
    }

    override fun onStop() {
        super.onStop()

        // Tasks are kept running if the window still has focus when the activity stops.
        if (!hasWindowFocus()) {
            viewModel.cancelAllTasks()
        }
    }

    override fun onDestroy() {
        // Detaches the view model's adapter, which can outlive this activity, from this activity's
        // RecyclerView.
        binding.recyclerView.adapter = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Read before cancelling, because cancelAllTasks would make it false. If tasks were
        // running, this press only cancels them, and a second press leaves the screen.
        var backButtonShouldBeDisabled = viewModel.isPerformingTasks()
        viewModel.cancelAllTasks()
        if (backButtonShouldBeDisabled) {
            return
        }
        super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_account_list, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar up button follows the same cancel-first rule as the hardware back
                // button.
                onBackPressed()
                return true
            }
            R.id.menu_preferences -> {
                // Falls through to the superclass call below, so this item is not reported as
                // consumed here.
                NavigationHelper.startActivity(
                        this,
                        NavigationHelper.ROUTE_PRIVACY
                )
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showBottomMenu(account: Account) {
        AccountsBottomMenuFragment.show(supportFragmentManager,
                View.OnClickListener { _ ->
                    viewModel.removeAccount(account)
                })
    }

}
