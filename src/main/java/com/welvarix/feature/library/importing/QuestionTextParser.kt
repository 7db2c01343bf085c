/*
 * Turns pasted plain text into ImportedQuestion records. parse walks the lines and groups them
 * into Block accumulators, each opened by a line that questionStart finds; the lines after it
 * become options, the answer, the explanation or stem text. toQuestion then turns each finished
 * block into a question: it infers the type, normalizes the answer keys through parseKeys, and
 * attaches a fixed confidence score and level. Lines that come before the first question start are
 * dropped.
 */
package com.welvarix.feature.library.importing

import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.ConfidenceLevel
import com.welvarix.core.model.ImportedQuestion
import com.welvarix.core.model.QuestionOption
import com.welvarix.core.model.QuestionType

object QuestionTextParser {
    private val questionStart = Regex("")
    private val optionPattern = Regex("")
    private val answerPattern = Regex("")
    private val explanationPattern = Regex("")
    private val blankPattern = Regex("")

    /**
     * locator turns a block's 1-based starting line number into the source label stored on its
     * question.
     */
    fun parse(raw: String, locator: (Int) -> String = { index -> "" + index + "" }): List<ImportedQuestion> {
        // Replacing CRLF before lone CR makes a CRLF pair yield one newline rather than two.
        val lines = raw.replace("\r\n", "\n").replace('\r', '\n').split('\n')
        val blocks = mutableListOf<Block>()
        var current: Block? = null
        lines.forEachIndexed { index, line ->
            val trimmed = line.trim()
            if (trimmed.isEmpty()) return@forEachIndexed
            // A question-start line closes the current block, so each block holds only the lines
            // up to the next start.
            if (questionStart.containsMatchIn(line) || questionStart.matches(line)) {
                current?.let(blocks::add)
                current = Block(index + 1, line, stem = questionStart.replace(line, "").trim())
                return@forEachIndexed
            }
            // Without an open block, the line is ignored.
            val block = current ?: return@forEachIndexed
            val option = optionPattern.matchEntire(line)
            val answer = answerPattern.matchEntire(line)
            val explanation = explanationPattern.matchEntire(line)
            // The option, answer and explanation patterns take priority over stem text. Once an
            // option or an answer has been recorded, unmatched lines are no longer appended to the
            // stem.
            when {
                option != null -> block.options += QuestionOption(option.groupValues[1].uppercase(), option.groupValues[2].trim())
                answer != null -> block.answer = answer.groupValues[1].trim()
                explanation != null -> block.explanation = explanation.groupValues[1].trim()
                block.stem.isEmpty() -> block.stem = trimmed
                block.options.isEmpty() && block.answer.isEmpty() -> block.stem = "${block.stem}\n$trimmed"
            }
        }
        // The last block has no start line after it to close it, so it is added here.
        current?.let(blocks::add)
        return blocks.mapNotNull { toQuestion(it, locator) }
    }

    private fun toQuestion(block: Block, locator: (Int) -> String): ImportedQuestion? {
        val stem = block.stem.trim()
        // A block with a blank stem yields null, and mapNotNull in parse drops it.
        if (stem.isBlank()) return null
        val keys = parseKeys(block.answer)
        // The checks run in order. With three options, parseKeys returning {A, C} gives
        // MULTIPLE_CHOICE, while {A} gives SINGLE_CHOICE.
        val type = when {
            block.options.any { "" in it.content || "" in it.content } && block.options.size == 2 -> QuestionType.TRUE_FALSE
            block.options.isNotEmpty() && keys.size > 1 -> QuestionType.MULTIPLE_CHOICE
            block.options.isNotEmpty() -> QuestionType.SINGLE_CHOICE
            blankPattern.containsMatchIn(stem) || "" in stem -> QuestionType.FILL_BLANK
            else -> QuestionType.SHORT_ANSWER
        }
        // Map TRUE/FALSE answers onto the keys of the matching true/false options.
        val normalizedKeys = if (type == QuestionType.TRUE_FALSE && keys.any { it == "TRUE" || it == "FALSE" }) {
            // A TRUE or FALSE key with no matching option stays as the literal word.
            keys.mapNotNull { key ->
                if (key != "TRUE" && key != "FALSE") key else block.options
                    .firstOrNull { option ->
                        if (key == "TRUE") "" in option.content || "" in option.content
                        else "" in option.content || "" in option.content
                    }?.key ?: key
            }.toSet()
        } else keys
        // The answer becomes a list of blanks, each holding its non-blank alternatives; groups
        // left empty are removed.
        val fillAnswers = if (type == QuestionType.FILL_BLANK) {
            block.answer.split(*charArrayOf()).map { part ->
                part.split(*charArrayOf()).map(String::trim).filter(String::isNotBlank)
            }.filter(List<String>::isNotEmpty)
        } else emptyList()
        val answerPayload = when (type) {
            QuestionType.FILL_BLANK -> fillAnswers.firstOrNull()?.firstOrNull().orEmpty()
            else -> block.answer.trim()
        }
        val hasAnswer = when (type) {
            QuestionType.SHORT_ANSWER -> block.answer.isNotBlank()
            QuestionType.FILL_BLANK -> fillAnswers.isNotEmpty()
            QuestionType.SINGLE_CHOICE, QuestionType.MULTIPLE_CHOICE, QuestionType.TRUE_FALSE -> normalizedKeys.isNotEmpty()
        }
        // Each case gets a fixed score. A missing answer gives 0.52 (LOW), a short answer gives
        // 0.64 (MEDIUM), and a choice question with three or more options and parsed keys gives
        // 0.88 (HIGH).
        val confidence = when {
            !hasAnswer -> 0.52
            type == QuestionType.SHORT_ANSWER -> 0.64
            type == QuestionType.FILL_BLANK -> 0.72
            block.options.size >= 3 && keys.isNotEmpty() -> 0.88
            else -> 0.76
        }.coerceIn(0.0, 1.0)
        val level = when {
            confidence >= 0.85 -> ConfidenceLevel.HIGH
            confidence >= 0.60 -> ConfidenceLevel.MEDIUM
            else -> ConfidenceLevel.LOW
        }
        // Options are deduplicated by key, with the first occurrence kept. The raw text is trimmed
        // and capped at 300 characters.
        return ImportedQuestion(
            type,
            stem,
            block.options.distinctBy(QuestionOption::key),
            normalizedKeys,
            fillAnswers,
            if (hasAnswer) AnswerStatus.ANSWERED else AnswerStatus.MISSING,
            block.explanation,
            3,
            "",
            locator(block.startLine),
            block.raw.trim().take(300),
            confidence,
            level,
            answerPayload,
        )
    }

    /**
     * The answer is uppercased, its markers are rewritten and the result is split; only single
     * letters A through H and TRUE or FALSE are kept, and the set removes duplicates.
     */
    private fun parseKeys(answer: String): Set<String> {
        return answer.uppercase()
            .replace("", "")
            .replace("", "")
            .replace(":", "")
            .replace("", "TRUE")
            .replace("", "FALSE")
            .replace("", "TRUE")
            .replace("", "FALSE")
            .replace("", "TRUE")
            .replace("", "FALSE")
            .split(*charArrayOf())
            .map(String::trim)
            .filter { value -> value.length == 1 && value[0] in 'A'..'H' || value == "TRUE" || value == "FALSE" }
            .toSet()
    }

    /**
     * parse fills this mutable accumulator line by line; startLine is 1-based.
     */
    private data class Block(
        val startLine: Int,
        val raw: String,
        var stem: String = "",
        val options: MutableList<QuestionOption> = mutableListOf(),
        var answer: String = "",
        var explanation: String = "",
    )
}
