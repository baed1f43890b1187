/*
 * Turns widget names requested by the base widget framework into Spotify-specific views. Content
 * widgets are inflated with the parent's layout params but not attached, so the caller must add
 * them. Status widgets return an empty View whose presence alone carries the answer. The more-menu
 * and popup names show UI as a side effect, and any name without a match falls through to null.
 */
package com.briterio.spotify

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.briterio.base.CoreApp
import com.briterio.musicplayer.view.ArtistWidgetView
import com.briterio.spotify.model.SpotifyClient
import com.briterio.spotify.view.SpotifyPopupMenu
import com.briterio.spotify.view.SpotifyRecommendationDetailView

class WidgetFactory : com.briterio.base.WidgetFactory {

    /**
     * No setup is needed before build is called.
     */
    override fun init(context: Context) {
    }

    // Builds the Spotify widget matching the given name; popups and dialogs return null
    override fun build(context: Context, widget: String?, parentView: ViewGroup?, params: Bundle?): View? {
        var view: View? = null

        // Each inflate passes parentView with attachToRoot false, so the view gets the parent's
        // layout params but is not added to it.
        when (widget) {
            "featuretoggle" -> view = LayoutInflater.from(context).inflate(R.layout.spotify_btn_featuretoggle, parentView, false)
            "musicanalyticdimension" -> {
            }
            "musicloginstatus" -> {
                val spotifyClient = SpotifyClient.from(context)

                // A non-null empty View is returned only when authenticated, so callers can read
                // login status from null versus non-null.
                if (spotifyClient.authenticator.isAuthenticated) {
                    view = View(context)
                }
            }
            "musicpremiumstatus" -> {
                // Unlike login status, this name always returns a view.
                view = View(context)
            }
            "musicmoredialog" -> {
                // Both params and parentView are required; without either, no menu is shown. The
                // menu is anchored on the parent's more button if one is found, otherwise on the
                // parent itself.
                if (params != null && parentView != null) {
                    val popupMenu = SpotifyPopupMenu(context, parentView.findViewById(R.id.btn_more) ?: parentView)
                    popupMenu.artistId = params.getString("artistId", null)
                    popupMenu.artistName = params.getString("artistName", null)
                    popupMenu.trackId = params.getString("trackId", null)
                    popupMenu.trackName = params.getString("trackName", null)
                    // A missing "createPlaylist" value defaults to 0.
                    popupMenu.createPlaylist = params.getInt("createPlaylist", 0)
                    popupMenu.trackingClass = params.getString("trackingClass", null)
                    popupMenu.show()
                }
            }
            "musicpopup" -> {
                // Display an alert
                AlertDialog.Builder(context, R.style.AppDialog)
                        .setTitle(R.string.alert_spotifypopup_title)
                        .setMessage(R.string.alert_spotifypopup_body)
                        .setPositiveButton(R.string.alert_spotifypopup_btn_ok, { dialog, which ->
                            val coreApp = CoreApp.from(context)
                            // OK opens the profile settings path through the app's URI builder,
                            // while Cancel only closes the dialog.
                            coreApp.open(context, coreApp.getUriBuilder().setPath("profile/settings").build())
                        })
                        .setNegativeButton(R.string.alert_spotifypopup_btn_cancel, null)
                        .show()
            }
            "artistwidget" -> {
                // The layout's root must be an ArtistWidgetView, or the cast throws.
                val artistWidgetView = LayoutInflater
                        .from(context)
                        .inflate(R.layout.spotify_view_artistwidget, parentView, false) as ArtistWidgetView
                artistWidgetView.setParams(params)
                view = artistWidgetView
            }
            "artistrecommendationwidget" -> {
                val artistRecommendationWidget = LayoutInflater.from(context).inflate(R.layout.spotify_view_artistrecommendation_widget, parentView, false) as SpotifyRecommendationDetailView
                // With null params, the artist name passed on is null.
                artistRecommendationWidget.setSuggestionArtistName(params?.getString("artistName", null))
                view = artistRecommendationWidget
            }
            "favorites" -> view = LayoutInflater.from(context).inflate(R.layout.spotify_view_favoriteswidget, parentView, false)
            "feedwidget" -> view = LayoutInflater.from(context).inflate(R.layout.spotify_view_feedwidget, parentView, false)
        }

        return view
    }
}
