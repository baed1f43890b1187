/*
 * Entry point of the CrowdConnected module in the base app's widget system. init creates the
 * notification channel. It auto-enables the SDK only when isAllowed passes and a location
 * permission is already granted, and it never asks for permissions itself. build inflates the
 * toggle layout for "featuretoggle" and passes an SNS endpoint alias to CoLocator for "sns". It
 * returns null for "sns" and for any other key.
 */
package com.briterio.crowdconnected

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import net.crowdconnected.androidcolocator.CoLocator

class WidgetFactory : com.briterio.base.WidgetFactory {

    override fun init(context: Context) {

        // Init CrowdConnected.
        CrowdConnected.init(context)

        // The nested if statements mean enable runs only when both checks pass.
        if (CrowdConnected.isAllowed(context))
            // Auto enable CrowdConnected.
            if (CrowdConnected.hasRequiredPermissions(context)) {
                CrowdConnected.enable(context)
            }

    }

    override fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View? {
        var view: View? = null

        when(widget) {

            // CrowdConnected toggle widget.
            "featuretoggle" -> {

                // Because attachToRoot is true, the view is added to parentView, and when
                // parentView is non-null the returned view is that parent rather than the toggle.
                view = LayoutInflater.from(context).inflate(R.layout.crowdconnected_btn_featuretoggle, parentView, true)
            }

            // CrowdConnected SNS endpoint alias.
            "sns" -> {
                if (params != null) {
                    try {
                        if (params.containsKey("snsEndpoint")) {
                            // The alias is set only if a CoLocator instance already exists, which
                            // means enable must have succeeded first.
                            CoLocator.instance()?.setAlias("snsEndpoint", params.getString("snsEndpoint"))
                        }
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(this, e)
                    }
                }

            }
        }

        return view
    }

}
