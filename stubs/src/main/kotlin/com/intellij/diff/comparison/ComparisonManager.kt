// Stand-in for the IntelliJ Platform's ComparisonManager: line diffs computed by java-diff-utils.
package com.intellij.diff.comparison

import com.github.difflib.DiffUtils
import com.intellij.diff.fragments.LineFragment
import com.intellij.openapi.progress.ProgressIndicator

enum class ComparisonPolicy { DEFAULT }

class ComparisonManager {
  /**
   * Policy and indicator are ignored here, while the platform's compareLines applies the policy
   * and checks the indicator for cancellation.
   */
  fun compareLines(text1: CharSequence, text2: CharSequence, policy: ComparisonPolicy, indicator: ProgressIndicator): List<LineFragment> =
    DiffUtils.diff(text1.lines(), text2.lines()).deltas.map {
      LineFragment(it.source.position, it.source.position + it.source.size(), it.target.position, it.target.position + it.target.size())
    }

  companion object {
    @JvmStatic
    fun getInstance() = ComparisonManager()
  }
}
