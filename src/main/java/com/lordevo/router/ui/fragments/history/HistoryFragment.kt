/*
 * Shows one history list (inbox, outbox or sent) of pen transactions and connects it to a
 * HistoryViewModel. The history type is restored from saved state, then used to build the view
 * model through HistoryViewModelProvider, together with a HistoryAsyncTaskExecutor that receives
 * this fragment as its callback. Once the view exists, the fragment creates the adapter, binds the
 * titles and the back button, and asks the executor for items only if it holds none yet. Results
 * come back through onAdapterDataReceived, which fills the adapter and has the view model mark the
 * items watched, while the other two callbacks show or hide the verify-all button.
 */
package com.lordevo.router.ui.fragments.history

import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lordevo.R
import com.lordevo.databinding.FragmentHistoryBinding
import com.lordevo.router.constants.BundleConstants
import com.lordevo.router.database.beans.PenTransactionBean
import com.lordevo.router.enums.HistoryType
import com.lordevo.router.extensions.gone
import com.lordevo.router.extensions.visible
import com.lordevo.router.service.DestinyService
import com.lordevo.router.ui.base.BaseBindingFragment
import com.lordevo.router.ui.customviews.BaseTextView
import com.lordevo.router.ui.fragments.form_details.FormDetailsFragment
import com.lordevo.router.ui.fragments.history.async.HistoryAsyncTaskExecutor
import com.lordevo.router.ui.fragments.history.list.HistoryItemClickCallback
import com.lordevo.router.ui.fragments.history.list.HistoryListAdapter

import java.lang.ref.WeakReference

class HistoryFragment : BaseBindingFragment<HistoryViewModel, FragmentHistoryBinding>(),
    LayoutCustomizationCallback, HistoryItemClickCallback {


    /**
     * Defaults to INBOX when the fragment is created without newInstace and there is no saved
     * state.
     */
    private var historyType = HistoryType.INBOX
    private var adapter: HistoryListAdapter? = null

    companion object {

        private val TAG = HistoryFragment::class.java.simpleName

        /**
         * The type is stored on the instance and kept in the saved state, so it must be set
         * before initViewModel and initUIAfterViewCreated read it.
         */
        fun newInstace(historyType: HistoryType): HistoryFragment {
            val fragment = HistoryFragment()
            fragment.historyType = historyType
            return fragment
        }
    }



    override fun bindVariables(binding: FragmentHistoryBinding) {
    }

    override fun observeOnFields() {
    }

    override fun initViewModel(savedInstanceState: Bundle?) {
        // Saved state overrides the value set by newInstace, so a recreated fragment keeps its
        // list type; this must run before initViewModel() because the factory reads historyType.
        savedInstanceState?.let { historyType = it.getSerializable(BundleConstants.HISTORY_TYPE) as HistoryType }
        initViewModel()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(BundleConstants.HISTORY_TYPE, historyType)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_history
    }

    override fun initUIAfterViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter = HistoryListAdapter(historyType, this)
        initTitle()
        initRecyclerAdapter()
        initButtons()

        // Skips reloading when the executor, which can survive with a retained view model, already
        // holds a list; only a null list triggers a refresh.
        if (viewModel.taskExecuter.getHistoryList == null) {
            viewModel.taskExecuter.refreshHistoryItemsList()
        }
    }

    private fun initTitle() {
        // Values are string resource ids, and a null id leaves the text unchanged; for INBOX and
        // OUTBOX the date label never gets a value, so its layout text stays.
        viewModel.historyTitleLiveData.observe(this, android.arch.lifecycle.Observer { res ->
            if(res != null){
                view?.findViewById<TextView>(R.id.titleHistory)?.text = getString(res)
            }
        })

        viewModel.textDateReceivedLiveData.observe(this, android.arch.lifecycle.Observer { res ->
            if(res != null){
                view?.findViewById<TextView>(R.id.textDateReceived)?.text = getString(res)
            }
        })

        // Pushes the ids for the current type; the observers registered above receive them once
        // the lifecycle is active.
        viewModel.initTextFields()
    }

    private fun initButtons() {
        view?.findViewById<BaseTextView>(R.id.buttonBackHistory)?.text =
            getString(R.string.app_back_to_router, "X-Router")
        view?.findViewById<BaseTextView>(R.id.buttonBackHistory)?.setOnClickListener {
            pressActivityBackButton()
        }
    }

    override fun onStart() {
        super.onStart()
        // Only UI_MODE_NIGHT_YES switches the background, and the check is repeated on every
        // start.
        if (isUsingNightModeResources())
            view?.findViewById<LinearLayout>(R.id.llHistotyLinearLayout)?.setBackgroundColor(resources.getColor(R.color.darker_grey))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Delegates to the executor's clearTasks so its pending work is cleared when the view goes
        // away.
        viewModel.clearTasks()
        (view?.findViewById<RecyclerView>(R.id.historylist))?.adapter = null    //Releasing the adapter
    }

    override fun onVerifyAllHide() {
        // Clickability is removed along with visibility, so the hidden button does not run its
        // earlier listener.
        view?.findViewById<BaseTextView>(R.id.buttonVerifyAll)?.isClickable = false
        view?.findViewById<BaseTextView>(R.id.buttonVerifyAll)?.gone()
    }

    private fun initRecyclerAdapter() {
        view?.findViewById<RecyclerView>(R.id.historylist)?.let {
            it.layoutManager = LinearLayoutManager(activity)
        }

        view?.findViewById<RecyclerView>(R.id.historylist)?.let {
            it.adapter = adapter
        }
        (view?.findViewById<RecyclerView>(R.id.historylist))?.setItemViewCacheSize(0);          //No caching of off-screen views
    }


    override fun onAdapterDataReceived(list: List<PenTransactionBean>?) {
        // A null list is ignored; otherwise the adapter gets a mutable copy, and the same items
        // are passed on to be marked watched.
        list?.let {
            adapter?.apply {
                this.initItems(it.toMutableList())
            }
            viewModel.updateListStatusesAsWatched(it)
        }
    }

    override fun verifyAllInitialise(pgcFileName: String?, penTransactionBean: PenTransactionBean) {
        // Without a file name the button keeps its current state.
        if (pgcFileName == null) return

        view?.findViewById<BaseTextView>(R.id.buttonVerifyAll)?.visible()
        view?.findViewById<BaseTextView>(R.id.buttonVerifyAll)?.isClickable = true
        // Each call replaces the listener, so the latest file name and bean are used; taps while
        // DestinyService reports verifying are ignored, which keeps verify runs from overlapping.
        view?.findViewById<BaseTextView>(R.id.buttonVerifyAll)?.setOnClickListener {
            if (!DestinyService.isVerifying())
                viewModel.taskExecuter.verifyAll(pgcFileName, penTransactionBean)
        }
    }


    override fun onHistoryItemClick(item: PenTransactionBean) {
        // The details screen receives the same history type as this list.
        navigateTo(FormDetailsFragment.newInstance(item, historyType ))
    }


    private fun initViewModel() {
        // With no activity attached, viewModel stays unassigned. ViewModelProviders returns an
        // existing HistoryViewModel for this fragment if one is stored, so the factory and its new
        // executor are used only on first creation.
        activity?.let { fragmentActivity ->
            viewModel = ViewModelProviders.of(
                this,
                HistoryViewModelProvider(
                    fragmentActivity.application,
                    historyType, HistoryAsyncTaskExecutor(historyType, WeakReference(fragmentActivity), this))
            ).get(HistoryViewModel::class.java)
        }
    }

    private fun isUsingNightModeResources(): Boolean {
        // Masks uiMode down to its night bits: a value with UI_MODE_NIGHT_YES returns true, while
        // NO, UNDEFINED or any other value returns false.
        return when (resources.configuration.uiMode and
                Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_YES -> true
            Configuration.UI_MODE_NIGHT_NO -> false
            Configuration.UI_MODE_NIGHT_UNDEFINED -> false
            else -> false
        }
    }

}
