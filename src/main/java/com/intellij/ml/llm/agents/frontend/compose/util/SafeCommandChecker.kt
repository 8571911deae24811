/*
 * Decides whether a shell command line only reads. It rejects any output redirection or command
 * substitution, splits the rest at command separators and requires every piece to pass a
 * per-command check. Each piece is judged by its first word, stripped of path and .exe and
 * lowercased, against constant tables: allowed Unix tools and PowerShell cmdlets, per-tool
 * dangerous flags, and allowed subcommands for tools such as git. Anything not listed counts as
 * modifying.
 */
package com.intellij.ml.llm.agents.frontend.compose.util

/**
 * Checks whether a shell command is read-only.
 */
object SafeCommandChecker {

    private val SAFE_COMMANDS_UNIX = setOf(
        "cat", "head", "tail", "less", "more", "bat",
        "find", "ls", "tree", "grep", "rg", "ag", "fd", "fzf", "locate",
        "wc", "sort", "uniq", "diff", "cmp", "tr", "cut", "awk",
        "pwd", "whoami", "hostname", "uname", "date", "uptime",
        "which", "type", "printenv", "env",
        "file", "stat", "du", "df",
        "ps",
        "echo", "printf", "test", "true", "false",
        "man", "help",
        "jq", "yq",
        "base64", "md5sum", "sha256sum",
    )

    private val SAFE_COMMANDS_POWERSHELL = setOf(
        "echo", "write-output", "write-host", "write-verbose", "write-debug", "write-information",
        "out-host", "out-string",
        "format-table", "ft", "format-list", "fl", "format-wide", "fw",
        "dir", "ls", "get-childitem", "gci",
        "cat", "type", "gc", "get-content",
        "get-location", "gl", "pwd", "resolve-path", "rvpa",
        "split-path", "join-path", "test-path", "tp",
        "get-item", "gi", "get-itemproperty", "gp",
        "select-string", "sls", "findstr",
        "select-object", "select", "where-object", "where", "?",
        "sort-object", "sort", "group-object", "group",
        "measure-object", "measure", "foreach-object", "foreach", "%",
        "compare-object", "diff",
        "whoami", "hostname", "get-host",
        "get-process", "gps", "ps",
        "get-service", "gsv",
        "get-date", "get-culture", "get-uiculture", "get-computerinfo", "get-hotfix",
        "get-variable", "gv", "get-psdrive",
        "get-history", "ghy", "h", "history",
        "get-help", "help", "man",
        "get-command", "gcm", "get-alias", "gal",
        "get-module", "gmo", "get-member", "gm",
        "get-eventlog", "get-winevent",
        "get-wmiobject", "gwmi", "get-ciminstance", "gcim",
        "get-clipboard",
    )

    /**
     * A name here passes with any arguments unless it also has a DANGEROUS_FLAGS entry, which is
     * checked first.
     */
    private val SAFE_COMMANDS = SAFE_COMMANDS_UNIX + SAFE_COMMANDS_POWERSHELL

    /**
     * Only the first argument is matched, so git log -p passes and git push fails; a bare git with
     * no argument is rejected.
     */
    private val SAFE_SUBCOMMANDS = mapOf(
        "git" to setOf("status", "log", "diff", "show", "branch", "tag", "remote",
            "config", "ls-files", "ls-tree", "cat-file", "rev-parse", "describe",
            "shortlog", "blame", "reflog"),
        "docker" to setOf("ps", "images", "inspect", "logs", "stats", "info", "version"),
        "kubectl" to setOf("get", "describe", "logs", "config", "version", "cluster-info"),
        "npm" to setOf("list", "ls", "view", "info", "outdated", "search"),
        "yarn" to setOf("list", "info", "outdated", "why"),
        "pip" to setOf("list", "show", "freeze", "check"),
        "cargo" to setOf("check", "tree", "metadata", "version"),
        "gradle" to setOf("tasks", "dependencies", "properties"),
    )

    /**
     * These subcommands list by themselves, and change the repository or the configuration with any
     * other argument, so every argument has to be one of the listing ones.
     */
    private val LISTING_ONLY_ARGUMENTS = mapOf(
        "git branch" to setOf("-a", "--all", "-r", "--remotes", "-v", "-vv", "--verbose", "-l", "--list", "--show-current"),
        "git tag" to setOf("-l", "--list"),
        "git remote" to setOf("-v", "--verbose"),
        "git config" to setOf("-l", "--list"),
        "kubectl config" to setOf("view", "get-contexts", "current-context", "get-clusters", "get-users"),
    )

    /**
     * Flags are matched as plain substrings of everything after the command, so awk '{ system("x")
     * }' and % { $_ } are rejected.
     */
    private val DANGEROUS_FLAGS = mapOf(
        "sed" to setOf("-i", "--in-place"),
        "find" to setOf("-delete", "-exec", "-execdir", "-ok", "-okdir", "-fprint", "-fls"),
        "awk" to setOf("system"),
        // Script blocks run any code
        "foreach-object" to setOf("{"), "foreach" to setOf("{"), "%" to setOf("{"),
        "where-object" to setOf("{"), "where" to setOf("{"), "?" to setOf("{"),
    )

    /** Combined short flags with in-place, and the write and execute commands of a sed script. */
    private val SED_MODIFYING_ARGUMENTS = Regex("(^|\\s)-[^-\\s]*i|[\\s'\"/\\d$;{}!][gpIiMm\\d]*[wWe]([\\s'\";}]|$)")

    /**
     * These are matched anywhere in the line, quotes included, so echo 'a>b' is rejected too.
     */
    private val MODIFYING_OPERATORS = setOf(">", ">>", ">|", "2>", "&>")

    /**
     * Checked before splitting, since echo $(rm x) would otherwise hide rm inside a segment that
     * starts with an allowed word.
     */
    private val SUBSTITUTION_MARKERS = setOf("$(", "`", "<(")

    /**
     * && and || are tried before the single characters so they split whole; ls && rm x yields ls
     * and rm x, and rm fails.
     */
    private val COMMAND_SEPARATORS = Regex("&&|\\|\\||[;|&\\r\\n]")

    /**
     * Determines if a command is read-only.
     */
    fun isReadOnly(command: String): Boolean {
        val trimmedCommand = command.trim()
        if (trimmedCommand.isEmpty()) return true

        for (operator in MODIFYING_OPERATORS) {
            if (trimmedCommand.contains(operator)) return false
        }

        for (marker in SUBSTITUTION_MARKERS) {
            if (trimmedCommand.contains(marker)) return false
        }

        // Empty pieces, as after a trailing semicolon, pass.
        return trimmedCommand.split(COMMAND_SEPARATORS).all { isSingleCommandReadOnly(it.trim()) }
    }

    private fun isSingleCommandReadOnly(segment: String): Boolean {
        if (segment.isEmpty()) return true

        val parts = segment.split("\\s+".toRegex(), limit = 2)
        // This way /usr/bin/git and C:\Windows\where.exe are looked up as git and where.
        val baseCommand = parts[0]
            .substringAfterLast('/')
            .substringAfterLast('\\')
            .removeSuffix(".exe")
            .lowercase()

        // env runs the command that follows it
        if (baseCommand == "env" && parts.size > 1) return isSingleCommandReadOnly(parts[1])

        // Precedes the allow-list check because find, awk and the loop aliases are listed there
        // too; sed is in no allow list, so sed -n 's/a/b/p' f passes only through this branch.
        DANGEROUS_FLAGS[baseCommand]?.let { dangerousFlags ->
            if (parts.size > 1) {
                // Catches combined flags like sed -ni p f and the write command in sed 's/a/b/w
                // out' f.
                if (baseCommand == "sed" && SED_MODIFYING_ARGUMENTS.containsMatchIn(parts[1])) return false
                for (flag in dangerousFlags) {
                    if (parts[1].contains(flag)) return false
                }
            }
            return true
        }

        if (baseCommand in SAFE_COMMANDS) return true

        SAFE_SUBCOMMANDS[baseCommand]?.let { subcommands ->
            if (parts.size > 1) {
                val arguments = parts[1].split("\\s+".toRegex())
                // Lowercased, so git STATUS passes; git -C dir status fails because -c is not a
                // subcommand.
                val subcommand = arguments.firstOrNull()?.lowercase() ?: return false
                // With no further arguments all is true, so git branch passes, but git branch -d x
                // and kubectl config use-context y fail.
                LISTING_ONLY_ARGUMENTS["$baseCommand $subcommand"]?.let { listing -> return arguments.drop(1).all { it in listing } }
                return subcommand in subcommands
            }
            return false
        }

        // Unknown tools count as modifying.
        return false
    }
}
