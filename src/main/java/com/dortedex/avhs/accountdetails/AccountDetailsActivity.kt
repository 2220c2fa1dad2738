/*
 * Shows the account details screen as a list of options. onCreate gets the view model, binds the
 * layout and attaches an adapter whose taps go to the view model's onOptionSelected. It then
 * observes the view model's navigation, dialog and mail-client LiveData against this activity's
 * lifecycle. The action bar's up arrow behaves like back.
 */
package com.dortedex.avhs.accountdetails

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem

import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.dortedex.avhs.BaseActivity
import com.dortedex.avhs.R
import com.dortedex.avhs.analytics.AnalyticsAPI
import com.dortedex.avhs.databinding.ActivityAccountDetailsBinding

class AccountDetailsActivity : BaseActivity() {

    /**
     * Assigned first in onCreate. The option listener reads it, and taps can only arrive after the
     * adapter is attached there.
     */
    private lateinit var viewModel: AccountDetailsViewModel

    /**
     * Each Intent the view model emits is started unchanged.
     */
    private val startMailClientObserver = Observer<Intent> { intent -> startActivity(intent) }

    private val optionClickListener = object : AccountDetailsAdapter.OnOptionClickListener {
        override fun onOptionClicked(option: AccountDetailsAdapter.Option) {
            viewModel.onOptionSelected(option)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this).get(AccountDetailsViewModel::class.java)
        val binding = DataBindingUtil.setContentView<ActivityAccountDetailsBinding>(this, com.dortedex.avhs.R.layout.activity_account_details)
        binding.viewModel = viewModel

        binding.accountDetailsList.adapter = AccountDetailsAdapter(optionClickListener)
        binding.accountDetailsList.layoutManager = LinearLayoutManager(this)

        viewModel.navigationData.observe(this, navigationObserver)
        viewModel.dialogLiveData.observe(this, dialogObserver)
        viewModel.startMailClientData.observe(this, startMailClientObserver)

        setTitle(R.string.account_details_activity_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getAnalyticsScreenName(): AnalyticsAPI.ScreenName {
        return AnalyticsAPI.ScreenName.ACCOUNT_DETAILS
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow is treated exactly like the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
