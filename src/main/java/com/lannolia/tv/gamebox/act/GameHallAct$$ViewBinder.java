/*
 * ButterKnife binder that fills GameHallAct's WebView and loading-overlay fields from the layout,
 * and clears them on unbind.
 */
package com.lannolia.tv.gamebox.act;

import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.lannolia.tv.gamebox.R;

public class GameHallAct$$ViewBinder<T extends com.lannolia.tv.gamebox.act.GameHallAct> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required view is looked up by id and cast to the field's type, so a layout missing either
   * id fails at bind time rather than later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wv_game_hall, "field 'wvGameHall'");
    target.wvGameHall = finder.castView(view, R.id.wv_game_hall, "field 'wvGameHall'");
    view = finder.findRequiredView(source, R.id.rl_loading_hall, "field 'rlLoadingHall'");
    target.rlLoadingHall = finder.castView(view, R.id.rl_loading_hall, "field 'rlLoadingHall'");
  }

  /**
   * Drops both view references so the target no longer holds them.
   */
  @Override public void unbind(T target) {
    target.wvGameHall = null;
    target.rlLoadingHall = null;
  }
}
