/*
 * Checks `SafeCommandChecker.isReadOnly` against two lists at once. Commands that run another
 * program or change files, git, kubectl or sed targets must give false, and their read-only
 * counterparts true.
 */
package com.intellij.ml.llm.agents.frontend.compose.util

import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class SafeCommandCheckerTest {
  @Test
  fun `commands that run another program or change files, the repository or the configuration are not read-only`() {
    val changing = listOf(
      "env rm -rf build",
      "Get-ChildItem *.log | ForEach-Object { Remove-Item \$_ }",
      "dir | Where-Object { Set-Content \$_ 'x' }",
      "awk 'BEGIN { system(\"rm -rf build\") }'",
      "git branch -D feature", "git branch -v feature", "git tag v1.0", "git remote add fork https://example.com/fork.git",
      "git config user.name Someone",
      "kubectl config use-context prod", "kubectl config set-credentials admin --token=secret",
      "sed -ni 's/a/b/p' notes.txt", "sed 's/a/b/w copy.txt' notes.txt", "sed '1e touch made.txt' notes.txt",
    )
    val readOnly = listOf("env", "env ls", "git branch -a", "git config --list", "kubectl config view", "sed -n '/error/p' log.txt",
      "awk '{ print \$1 }' data.txt", "Get-ChildItem | Where-Object Length -gt 10")
    // Pairing each command with its result makes a failure name the command that got the wrong
    // answer.
    assertEquals(changing.map { it to false } + readOnly.map { it to true }, (changing + readOnly).map { it to SafeCommandChecker.isReadOnly(it) })
  }
}
