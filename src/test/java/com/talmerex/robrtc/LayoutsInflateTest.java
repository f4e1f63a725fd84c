/*
 * Finds every generated view binding by listing the class files in the directory that holds
 * FragmentLoginBinding, then calls each one's static inflate(LayoutInflater) by reflection.
 * Failures are collected instead of thrown, so one run reports every broken layout at once.
 */
package com.talmerex.robrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ContextThemeWrapper;

import com.talmerex.robrtc.databinding.FragmentLoginBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every layout of the app inflates through its binding class: ids, view types and root match. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
  @Test
  public void everyBindingInflates() throws Exception {
    // The app's theme is applied so that layouts using theme attributes resolve them as they do in
    // the app.
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_RobotRtc));
    String pkg = FragmentLoginBinding.class.getPackage().getName();
    List<String> failures = new ArrayList<>();
    int inflated = 0;
    // Turning the package URL into a File works only when the classes sit in a directory on disk,
    // not inside a jar.
    String[] files = new File(FragmentLoginBinding.class.getResource("").toURI()).list();
    for (String file : files) {
      if (!file.endsWith("Binding.class")) continue;
      Class<?> binding = Class.forName(pkg + "." + file.replace(".class", ""));
      try {
        binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
        inflated++;
      } catch (Exception e) {
        // Reflection wraps what inflate throws in an InvocationTargetException; its cause is the
        // real inflation error.
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        failures.add(binding.getSimpleName() + ": " + cause);
      }
    }
    // Compared with an empty list, so a failing run prints every binding that failed and why.
    assertEquals(new ArrayList<String>(), failures);
    // Guards against the listing finding nothing, which would otherwise pass with no failures.
    assertTrue(inflated > 50);
  }
}
