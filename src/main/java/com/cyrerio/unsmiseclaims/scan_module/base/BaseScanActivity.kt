/*
 * Sets the activity's resource locale to the language code stored in SharedPrefHelper right after
 * super.onCreate. Layouts and strings loaded later in a subclass's onCreate therefore use that
 * language. It also shows the up arrow when an action bar is already present.
 */
package com.cyrerio.unsmiseclaims.scan_module.base

import android.os.Bundle
import com.scanlibrary.ScanActivity
import com.cyrerio.unsmiseclaims.auth_module.SharedPrefHelper
import java.util.Locale

/**
 * Base for scan screens that applies the language saved in SharedPrefHelper.
 */
abstract class BaseScanActivity : ScanActivity() {
    private fun setLocale(language: String){
        val locale = Locale(language)
        val displayMetrics = resources.displayMetrics
        val configuration = resources.configuration
        configuration.locale = locale
        resources.updateConfiguration(configuration, displayMetrics)

    }
    /**
     * Uses the runtime class name, so each subclass, such as CropActivity, logs under its own
     * name.
     */
    private val logTag: String = this::class.java.simpleName

    protected fun getLogTag(): String? {
        return logTag
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val savedLanguage = SharedPrefHelper.getInstance(this).locale
        setLocale(savedLanguage)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
