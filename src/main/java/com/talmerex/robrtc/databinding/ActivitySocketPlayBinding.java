/*
 * Collects thirteen TextViews by id from an inflated layout whose root is a LinearLayout and
 * exposes them as final public fields. The inflate overloads inflate the layout and route its root
 * to bind, which is also the entry point for a tree inflated elsewhere. Lookups run in a fixed
 * sequence and stop at the first id that is not found, which is reported in a
 * NullPointerException. Otherwise all thirteen views go into the private constructor together with
 * the root.
 */
package com.talmerex.robrtc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.talmerex.robrtc.R;

public final class ActivitySocketPlayBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same object bind received, cast to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvTcpClient;

  @NonNull
  public final TextView tvTcpClientRelease;

  @NonNull
  public final TextView tvTcpClientSend;

  @NonNull
  public final TextView tvTcpService;

  @NonNull
  public final TextView tvTcpServiceRelease;

  @NonNull
  public final TextView tvTcpServiceSend;

  @NonNull
  public final TextView tvUdpClient;

  @NonNull
  public final TextView tvUdpClientRelease;

  @NonNull
  public final TextView tvUdpClientSend;

  @NonNull
  public final TextView tvUdpService;

  @NonNull
  public final TextView tvUdpServiceRelease;

  @NonNull
  public final TextView tvUdpServiceSend;

  /**
   * Assigns each argument to its field unchanged. No argument is checked here because bind has
   * already rejected any null lookup.
   */
  private ActivitySocketPlayBinding(@NonNull LinearLayout rootView, @NonNull TextView tvResult,
      @NonNull TextView tvTcpClient, @NonNull TextView tvTcpClientRelease,
      @NonNull TextView tvTcpClientSend, @NonNull TextView tvTcpService,
      @NonNull TextView tvTcpServiceRelease, @NonNull TextView tvTcpServiceSend,
      @NonNull TextView tvUdpClient, @NonNull TextView tvUdpClientRelease,
      @NonNull TextView tvUdpClientSend, @NonNull TextView tvUdpService,
      @NonNull TextView tvUdpServiceRelease, @NonNull TextView tvUdpServiceSend) {
    this.rootView = rootView;
    this.tvResult = tvResult;
    this.tvTcpClient = tvTcpClient;
    this.tvTcpClientRelease = tvTcpClientRelease;
    this.tvTcpClientSend = tvTcpClientSend;
    this.tvTcpService = tvTcpService;
    this.tvTcpServiceRelease = tvTcpServiceRelease;
    this.tvTcpServiceSend = tvTcpServiceSend;
    this.tvUdpClient = tvUdpClient;
    this.tvUdpClientRelease = tvUdpClientRelease;
    this.tvUdpClientSend = tvUdpClientSend;
    this.tvUdpService = tvUdpService;
    this.tvUdpServiceRelease = tvUdpServiceRelease;
    this.tvUdpServiceSend = tvUdpServiceSend;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the new tree is detached and has no layout params from
   * a parent, so the caller places getRoot() itself.
   */
  @NonNull
  public static ActivitySocketPlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent fails at addView; with false, parent only shapes the
   * root's layout params.
   */
  @NonNull
  public static ActivitySocketPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false because with true, inflate would hand back parent, and bind
    // would then search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_socket_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a LinearLayout at the root and all thirteen ids beneath it. The search matches only
   * descendants of rootView, never rootView itself.
   */
  @NonNull
  public static ActivitySocketPlayBinding bind(@NonNull View rootView) {
    // Holds the id currently being searched, so a break leaves the failing id behind for the
    // message.
    int id;
    // Any null result breaks to the single throw after this block; the only other way out is the
    // return at its end.
    missingId: {
      id = R.id.tv_result;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tv_tcp_client;
      TextView tvTcpClient = ViewBindings.findChildViewById(rootView, id);
      if (tvTcpClient == null) {
        break missingId;
      }

      id = R.id.tv_tcp_client_release;
      TextView tvTcpClientRelease = ViewBindings.findChildViewById(rootView, id);
      if (tvTcpClientRelease == null) {
        break missingId;
      }

      id = R.id.tv_tcp_client_send;
      TextView tvTcpClientSend = ViewBindings.findChildViewById(rootView, id);
      if (tvTcpClientSend == null) {
        break missingId;
      }

      id = R.id.tv_tcp_service;
      TextView tvTcpService = ViewBindings.findChildViewById(rootView, id);
      if (tvTcpService == null) {
        break missingId;
      }

      id = R.id.tv_tcp_service_release;
      TextView tvTcpServiceRelease = ViewBindings.findChildViewById(rootView, id);
      if (tvTcpServiceRelease == null) {
        break missingId;
      }

      id = R.id.tv_tcp_service_send;
      TextView tvTcpServiceSend = ViewBindings.findChildViewById(rootView, id);
      if (tvTcpServiceSend == null) {
        break missingId;
      }

      id = R.id.tv_udp_client;
      TextView tvUdpClient = ViewBindings.findChildViewById(rootView, id);
      if (tvUdpClient == null) {
        break missingId;
      }

      id = R.id.tv_udp_client_release;
      TextView tvUdpClientRelease = ViewBindings.findChildViewById(rootView, id);
      if (tvUdpClientRelease == null) {
        break missingId;
      }

      id = R.id.tv_udp_client_send;
      TextView tvUdpClientSend = ViewBindings.findChildViewById(rootView, id);
      if (tvUdpClientSend == null) {
        break missingId;
      }

      id = R.id.tv_udp_service;
      TextView tvUdpService = ViewBindings.findChildViewById(rootView, id);
      if (tvUdpService == null) {
        break missingId;
      }

      id = R.id.tv_udp_service_release;
      TextView tvUdpServiceRelease = ViewBindings.findChildViewById(rootView, id);
      if (tvUdpServiceRelease == null) {
        break missingId;
      }

      // This is the last lookup. If all earlier ones passed and this one fails, the exception
      // names tv_udp_service_send.
      id = R.id.tv_udp_service_send;
      TextView tvUdpServiceSend = ViewBindings.findChildViewById(rootView, id);
      if (tvUdpServiceSend == null) {
        break missingId;
      }

      return new ActivitySocketPlayBinding((LinearLayout) rootView, tvResult, tvTcpClient,
          tvTcpClientRelease, tvTcpClientSend, tvTcpService, tvTcpServiceRelease, tvTcpServiceSend,
          tvUdpClient, tvUdpClientRelease, tvUdpClientSend, tvUdpService, tvUdpServiceRelease,
          tvUdpServiceSend);
    }
    // Example: if only tv_tcp_service_release is absent, the first five lookups succeed, and the
    // sixth sets id to R.id.tv_tcp_service_release and breaks. The name produced here then ends in
    // id/tv_tcp_service_release.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
