package com.intellij.ml.llm.agents.frontend.compose.ui.sandbox

import androidx.compose.runtime.Composable
import com.intellij.openapi.project.Project

internal val `eventBlockViewWithPreviewLambda`: @Composable (Project) -> Unit = { A2ASandboxEventBlockViewWithPreview() }

internal val `planLambda`: @Composable (Project) -> Unit = { A2ASandboxPlan() }

internal val `collapseSandboxLambda`: @Composable (Project) -> Unit = { A2ACollapseSandbox() }

internal val `actionButtonsLambda`: @Composable (Project) -> Unit = { A2ASandboxActionButtons() }

internal val `attachmentsLambda`: @Composable (Project) -> Unit = { A2ASandboxAttachments() }

internal val `diffViewLambda`: @Composable (Project) -> Unit = { A2ASandboxDiffView() }

internal val `resultViewLambda`: @Composable (Project) -> Unit = { A2ASandboxResultView() }

internal val `thinkingBlockViewLambda`: @Composable (Project) -> Unit = { ThinkingBlockSandboxView() }
