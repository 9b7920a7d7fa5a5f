/*
 * Hosts one of three fragments in a full-screen container under a custom toolbar. Callers launch
 * it for a result through the companion starters, which put a serialized FragmentActivityData and
 * an optional bundle into the intent. initUi reads the data back, and onCreate uses it to fill the
 * toolbar, choose the fragment and route back-label clicks to that fragment.
 */
package com.lordevo.router.ui.base.fragment_activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.lordevo.R
import com.lordevo.router.ui.base.BaseActivity
import com.lordevo.router.ui.base.BaseFragment
import com.lordevo.router.ui.fragments.password.change_password.ChangePasswordFragment
import com.lordevo.router.ui.fragments.password.input_password.InputPasswordFragment
import com.lordevo.router.ui.fragments.password.off_password.OffPasswordFragment
import java.io.Serializable

open class FragmentActivity : BaseActivity() {

    companion object {

        /**
         * Starting from the fragment sends the result to that fragment's onActivityResult. This
         * variant attaches no extra bundle.
         */
        fun startFragmentActivity(fragment: BaseFragment, requestCode: Int, fragmentActivityData: FragmentActivityData) {

            val intent = Intent(fragment.activity, FragmentActivity::class.java)
            intent.putExtra("fragmentActivityData", fragmentActivityData as Serializable)
            fragment.startActivityForResult(intent, requestCode)
        }

        fun startFragmentActivity(activity: Activity, requestCode: Int, fragmentActivityData: FragmentActivityData, bundle: Bundle? = null) {

            val intent = Intent(activity, FragmentActivity::class.java)
            if (bundle != null) {
                // The bundle is stored under its own key and reaches the fragment nested inside
                // the extras that initFragment passes on.
                intent.putExtra("fragmentActivityBundle", bundle)
            }
            intent.putExtra("fragmentActivityData", fragmentActivityData as Serializable)
            activity.startActivityForResult(intent, requestCode)
        }
    }


    private var fragmentActivityData: FragmentActivityData? = null

    override fun getLayoutId(): Int = R.layout.activity_main_container

    override fun initBeforeContentView() {
        super.initBeforeContentView()
        // Android requires window features to be requested before the content view is set, so this
        // must stay in this pre-content hook.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun initUi(savedInstanceState: Bundle?) {
        // initUi is the only place this data is assigned. If it is still null after
        // super.onCreate, onCreate skips all setup.
        fragmentActivityData = intent.extras?.getSerializable("fragmentActivityData") as FragmentActivityData
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragmentActivityData?.let {
            initToolbar(findViewById<TextView>(R.id.backButtonName), getString(it.backButtonText), findViewById<TextView>(R.id.titleText), getString(it.titleText))
            initFragment(it)

            // The back label only asks the fragment in the container to close. If the container
            // holds any other fragment type, the click does nothing.
            findViewById<TextView>(R.id.backButtonName).setOnClickListener {
                val baseFragment = supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)
                if (baseFragment is BaseFragment) {
                    baseFragment.closeActivity()
                }
            }
        }

    }

    private fun initFragment(fragmentActivityData: FragmentActivityData) {

        // This `when` covers every enum value, so a new value needs a branch here.
        when (fragmentActivityData.fragmentToStart) {

            FragmentActivityEnum.PASSCODE_INPUT -> {
                initFragment(InputPasswordFragment())
            }

            FragmentActivityEnum.PASSCODE_CHANGE -> {
                initFragment(ChangePasswordFragment())
            }

            FragmentActivityEnum.PASSCODE_OFF -> {
                initFragment(OffPasswordFragment())
            }

        }

    }

    private fun initFragment(baseFragment: BaseFragment) {
        // Passes the entire extras bundle, so the fragment sees both fragmentActivityData and any
        // fragmentActivityBundle.
        initFragment(baseFragment, intent.extras)
    }
}
