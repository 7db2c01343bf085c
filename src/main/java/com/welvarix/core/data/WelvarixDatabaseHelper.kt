/*
 * Keeps a local library of question banks, chapters, questions and practice attempts in four
 * SQLite tables, and converts rows to and from model objects. Writes that touch several rows run
 * inside the androidx transaction helper, so an exception inside insertBank or restoreBackup rolls
 * back everything written in that block. Reads build summaries with correlated COUNT subqueries
 * and turn each cursor row into a model through the shared str, map, options and answers helpers.
 * The WRONG fragment is shared by practice filtering, stats and mistakes, so all three agree on
 * what a wrong attempt is. A backup is one JSON object holding every table's rows, which
 * restoreBackup writes back column by column.
 */
package com.welvarix.core.data

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import androidx.core.database.sqlite.transaction
import com.welvarix.core.model.AnswerStatus
import com.welvarix.core.model.AttemptRecord
import com.welvarix.core.model.BankDetail
import com.welvarix.core.model.BankSummary
import com.welvarix.core.model.ChapterSummary
import com.welvarix.core.model.ConfidenceLevel
import com.welvarix.core.model.ImportedQuestion
import com.welvarix.core.model.LibraryStats
import com.welvarix.core.model.MistakeSummary
import com.welvarix.core.model.PracticeQuestion
import com.welvarix.core.model.PracticeStats
import com.welvarix.core.model.QuestionCard
import com.welvarix.core.model.QuestionEdit
import com.welvarix.core.model.QuestionOption
import com.welvarix.core.model.QuestionType
import com.welvarix.core.model.ReviewStatus
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * The single SQLite file behind SqliteQuestionBankRepository. Ids are UUID strings; options,
 * correct keys and acceptable answers are stored as JSON text. Every method blocks, so callers run
 * it off the main thread.
 */
class WelvarixDatabaseHelper(context: Context) :
    SQLiteOpenHelper(context.applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * No foreign keys or indexes are declared: bank_id, chapter_id and question_id are plain TEXT
     * columns that the queries below join and filter by hand.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE banks (id TEXT PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL, updated_at INTEGER NOT NULL)")
        db.execSQL("CREATE TABLE chapters (id TEXT PRIMARY KEY, bank_id TEXT NOT NULL, name TEXT NOT NULL, position INTEGER NOT NULL)")
        // Enum columns hold the enum's name and flag columns hold 0 or 1; options, correct_keys
        // and acceptable_answers hold JSON arrays, and position orders questions within their
        // bank.
        db.execSQL(
            "CREATE TABLE questions (id TEXT PRIMARY KEY, bank_id TEXT NOT NULL, chapter_id TEXT, type TEXT NOT NULL, " +
                "stem TEXT NOT NULL, options TEXT NOT NULL, correct_keys TEXT NOT NULL, acceptable_answers TEXT NOT NULL, " +
                "answer_status TEXT NOT NULL, reference_answer TEXT NOT NULL, explanation TEXT NOT NULL, " +
                "difficulty INTEGER NOT NULL, knowledge_point TEXT NOT NULL, source_locator TEXT NOT NULL, " +
                "source_excerpt TEXT NOT NULL, confidence REAL NOT NULL, confidence_level TEXT NOT NULL, " +
                "review_status TEXT NOT NULL, ai_generated INTEGER NOT NULL, bookmarked INTEGER NOT NULL DEFAULT 0, " +
                "position INTEGER NOT NULL)"
        )
        // is_correct is NULL for skips and other unjudged attempts.
        db.execSQL(
            "CREATE TABLE attempts (id TEXT PRIMARY KEY, question_id TEXT NOT NULL, bank_id TEXT NOT NULL, " +
                "user_answer_snapshot TEXT NOT NULL, correct_answer_snapshot TEXT NOT NULL, is_correct INTEGER, " +
                "judge_mode TEXT NOT NULL, skipped INTEGER NOT NULL, self_evaluated INTEGER NOT NULL, " +
                "elapsed_ms INTEGER NOT NULL, submitted_at INTEGER NOT NULL)"
        )
    }

    /**
     * DATABASE_VERSION is 1, so no older schema exists to migrate from; raising the version would
     * reach this empty body.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Newest updatedAt first. */
    fun queryBanks(): List<BankSummary> = queryBankSummaries(null, emptyArray())

    /**
     * Counts come from a single grouped query, each group adding its count to several totals. For
     * example, groups (SINGLE_CHOICE, HIGH, ANSWERED, 3) and (SINGLE_CHOICE, LOW, MISSING, 1) give
     * total 4, high 3, low 1, missing 1 and SINGLE_CHOICE = 4.
     */
    fun queryStats(): LibraryStats {
        val db = readableDatabase
        var total = 0
        var high = 0
        var medium = 0
        var low = 0
        var missing = 0
        val byType = mutableMapOf<QuestionType, Int>()
        db.rawQuery(
            "SELECT type, confidence_level, answer_status, COUNT(*) FROM questions GROUP BY type, confidence_level, answer_status",
            null,
        ).use { c ->
            while (c.moveToNext()) {
                val count = c.getInt(3)
                total += count
                // valueOf throws IllegalArgumentException for a stored name that ConfidenceLevel
                // does not have; the when covers all three levels.
                when (ConfidenceLevel.valueOf(c.getString(1))) {
                    ConfidenceLevel.HIGH -> high += count
                    ConfidenceLevel.MEDIUM -> medium += count
                    ConfidenceLevel.LOW -> low += count
                }
                // Any status other than ANSWERED counts as missing.
                if (c.getString(2) != AnswerStatus.ANSWERED.name) missing += count
                val type = QuestionType.valueOf(c.getString(0))
                byType[type] = (byType[type] ?: 0) + count
            }
        }
        // Banks are counted in a separate query, so banks with no questions, which produce no
        // groups above, are still included.
        val banks = DatabaseUtils.queryNumEntries(db, "banks").toInt()
        return LibraryStats(banks, total, high, medium, low, missing, byType)
    }

    /** Null when no bank has this id. */
    fun queryBankDetail(bankId: String): BankDetail? {
        // Reuses the summary query restricted to one id; an unknown id returns before chapters and
        // questions are read.
        val bank = queryBankSummaries("b.id = ?", arrayOf(bankId)).firstOrNull() ?: return null
        val db = readableDatabase
        // Each chapter's question count comes from a correlated subquery, and chapters are listed
        // by their stored position.
        val chapters = db.rawQuery(
            "SELECT c.id, c.name, (SELECT COUNT(*) FROM questions q WHERE q.chapter_id = c.id) " +
                "FROM chapters c WHERE c.bank_id = ? ORDER BY c.position",
            arrayOf(bankId),
        ).use { c -> c.map { ChapterSummary(c.getString(0), c.getString(1), c.getInt(2)) } }
        // Every question of the bank, in position order, whatever its chapter.
        val questions = db.query("questions", null, "bank_id = ?", arrayOf(bankId), null, null, "position")
            .use { c -> c.map { c.toQuestionCard() } }
        return BankDetail(bank, chapters, questions)
    }

    /**
     * The new bank has no questions; the returned value is its freshly generated UUID.
     */
    fun createBank(name: String, description: String): String =
        writableDatabase.transaction { insertBank(this, name, description, emptyList()) }

    /** One new bank holding the questions in order, written in one transaction. */
    fun importQuestions(bankName: String, sourceLabel: String, questions: List<ImportedQuestion>): String =
        writableDatabase.transaction { insertBank(this, bankName, "导入自 $sourceLabel", questions) }

    /**
     * Saves the edited fields and marks the question CONFIRMED; its answer status follows the
     * answers it now has.
     */
    fun updateQuestion(edit: QuestionEdit): Boolean = writableDatabase.transaction {
        // The edit carries no type or reference answer, so these are read from the row. An unknown
        // id ends the block with false and nothing is changed.
        val row = rawQuery("SELECT type, reference_answer, bank_id FROM questions WHERE id = ?", arrayOf(edit.id)).use { c ->
            if (c.moveToFirst()) Triple(QuestionType.valueOf(c.getString(0)), c.getString(1), c.getString(2)) else null
        } ?: return@transaction false
        val (type, referenceAnswer, bankId) = row
        // The answer status is recomputed from the edited answers. For example, a FILL_BLANK
        // question saved with no acceptable answers becomes MISSING even if it was ANSWERED;
        // SHORT_ANSWER depends only on the stored reference answer, which this edit cannot change.
        val answered = when (type) {
            QuestionType.SINGLE_CHOICE, QuestionType.MULTIPLE_CHOICE, QuestionType.TRUE_FALSE -> edit.correctOptionKeys.isNotEmpty()
            QuestionType.FILL_BLANK -> edit.acceptableAnswers.isNotEmpty()
            QuestionType.SHORT_ANSWER -> referenceAnswer.isNotBlank()
        }
        val values = ContentValues().apply {
            put("stem", edit.stem)
            put("explanation", edit.explanation)
            put("knowledge_point", edit.knowledgePoint)
            // The key set becomes a JSON array in the set's iteration order; toPracticeQuestion
            // reads it back into a set.
            put("correct_keys", JSONArray(edit.correctOptionKeys.toList()).toString())
            put("acceptable_answers", answersJson(edit.acceptableAnswers))
            put("difficulty", edit.difficulty)
            put("review_status", ReviewStatus.CONFIRMED.name)
            put("answer_status", if (answered) AnswerStatus.ANSWERED.name else AnswerStatus.MISSING.name)
        }
        // Only a real update refreshes the bank's updated_at, which moves that bank to the top of
        // queryBanks.
        val changed = update("questions", values, "id = ?", arrayOf(edit.id)) > 0
        if (changed) touchBank(this, bankId)
        changed
    }

    /**
     * Sets only review_status, in a single statement without a transaction; unlike updateQuestion
     * it leaves the bank's updated_at unchanged.
     */
    fun confirmQuestion(questionId: String): Boolean =
        writableDatabase.update("questions", confirmedValues(), "id = ?", arrayOf(questionId)) > 0

    /** Returns how many of the bank's questions were not yet confirmed. */
    fun confirmAll(bankId: String): Int = writableDatabase.update(
        "questions", confirmedValues(), "bank_id = ? AND review_status != ?", arrayOf(bankId, ReviewStatus.CONFIRMED.name),
    )

    /** "WRONG" keeps the questions with a wrong attempt; any other mode gives the whole bank. */
    fun queryPracticeQuestions(bankId: String, mode: String): List<PracticeQuestion> {
        // A question is kept once if at least one of its attempts matches WRONG, however many
        // wrong attempts it has, because IN does not repeat rows.
        val selection = if (mode == "WRONG") "bank_id = ? AND id IN (SELECT question_id FROM attempts WHERE $WRONG)" else "bank_id = ?"
        return readableDatabase.query("questions", null, selection, arrayOf(bankId), null, null, "position")
            .use { c -> c.map { c.toPracticeQuestion() } }
    }

    /**
     * SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected, for example
     * for an id that already exists, and that becomes false here.
     */
    fun recordAttempt(attempt: AttemptRecord): Boolean {
        val values = ContentValues().apply {
            put("id", attempt.id)
            put("question_id", attempt.questionId)
            put("bank_id", attempt.bankId)
            put("user_answer_snapshot", attempt.userAnswerSnapshot)
            put("correct_answer_snapshot", attempt.correctAnswerSnapshot)
            // A null correct value stays null, so unjudged attempts keep is_correct NULL, which
            // neither the correct nor the WRONG condition matches.
            put("is_correct", attempt.correct?.let { if (it) 1 else 0 })
            put("judge_mode", attempt.judgeMode)
            put("skipped", if (attempt.skipped) 1 else 0)
            put("self_evaluated", if (attempt.selfEvaluated) 1 else 0)
            put("elapsed_ms", attempt.elapsedMs)
            put("submitted_at", attempt.submittedAt)
        }
        return writableDatabase.insert("attempts", null, values) != -1L
    }

    /** Correct and wrong count only attempts that were neither skipped nor self-evaluated. */
    fun queryPracticeStats(bankId: String): PracticeStats = readableDatabase.rawQuery(
        "SELECT COUNT(*), TOTAL(skipped), TOTAL(self_evaluated), " +
            "TOTAL(skipped = 0 AND self_evaluated = 0 AND is_correct = 1), TOTAL($WRONG), TOTAL(elapsed_ms) " +
            "FROM attempts WHERE bank_id = ?",
        arrayOf(bankId),
    ).use { c ->
        c.moveToFirst()
        // Columns are passed in the order the PracticeStats constructor takes them, so indexes 3
        // and 4 come before 1 and 2. TOTAL yields 0 rather than NULL when no rows match, so a bank
        // without attempts reads as all zeros.
        PracticeStats(c.getInt(0), c.getInt(3), c.getInt(4), c.getInt(1), c.getInt(2), c.getLong(5))
    }

    /** Most recent wrong answer first. */
    fun queryMistakes(bankId: String): List<MistakeSummary> = readableDatabase.rawQuery(
        "SELECT q.id, q.stem, COUNT(*), MAX(a.submitted_at) AS last FROM attempts a JOIN questions q ON q.id = a.question_id " +
            "WHERE q.bank_id = ? AND $WRONG GROUP BY q.id ORDER BY last DESC",
        arrayOf(bankId),
    ).use { c -> c.map { MistakeSummary(c.getString(0), c.getString(1), c.getInt(2), c.getLong(3)) } }

    /** Returns the new state; false for an unknown id. */
    fun toggleBookmark(questionId: String): Boolean = writableDatabase.transaction {
        // The read and the write share one transaction, so the flip is based on the value just
        // read. A missing row returns false.
        val current = rawQuery("SELECT bookmarked FROM questions WHERE id = ?", arrayOf(questionId))
            .use { c -> if (c.moveToFirst()) c.getInt(0) == 1 else null } ?: return@transaction false
        update("questions", ContentValues().apply { put("bookmarked", if (current) 0 else 1) }, "id = ?", arrayOf(questionId))
        // The block's last value, the opposite of the stored flag, becomes the return value.
        !current
    }

    /** Every row of every table, column by column. */
    fun exportBackup(): String {
        // restoreBackup checks the format tag; the version is written alongside it.
        val root = JSONObject().put("format", BACKUP_FORMAT).put("version", BACKUP_VERSION)
        for (table in TABLES) {
            val rows = JSONArray()
            // SELECT * exports every column of the current schema under its own name, in the order
            // given by TABLES.
            readableDatabase.rawQuery("SELECT * FROM $table", null).use { c ->
                while (c.moveToNext()) {
                    val row = JSONObject()
                    for (i in 0 until c.columnCount) {
                        // Each value keeps its SQLite storage type: NULL becomes JSONObject.NULL,
                        // integers become Long, reals become Double, and anything else is read as
                        // a string.
                        row.put(c.getColumnName(i), when (c.getType(i)) {
                            Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                            Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                            Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                            else -> c.getString(i)
                        })
                    }
                    rows.put(row)
                }
            }
            root.put(table, rows)
        }
        return root.toString()
    }

    /**
     * Replaces the whole library in one transaction. A text that is not a backup throws before
     * anything is deleted; a row that fails to insert rolls the whole restore back.
     */
    fun restoreBackup(json: String): Boolean {
        // Text that does not parse becomes null here, so it fails the require below with
        // IllegalArgumentException rather than throwing a JSONException.
        val root = runCatching { JSONObject(json) }.getOrNull()
        // All four table arrays must be present before the transaction starts, so an incomplete
        // backup deletes nothing.
        require(root != null && root.optString("format") == BACKUP_FORMAT && TABLES.all { root.optJSONArray(it) != null }) {
            "不是有效的题匣备份文件"
        }
        writableDatabase.transaction {
            for (table in TABLES) {
                // Rows are deleted and reinserted inside the same transaction, so the deletions
                // are undone if any later insert throws.
                delete(table, null, null)
                // LIMIT 0 returns only the current column names. Backup keys that are not among
                // them are ignored, and absent columns fall back to their defaults or fail a NOT
                // NULL constraint.
                val columns = rawQuery("SELECT * FROM $table LIMIT 0", null).use { it.columnNames }
                val rows = root.getJSONArray(table)
                for (i in 0 until rows.length()) {
                    val row = rows.getJSONObject(i)
                    val values = ContentValues()
                    for (column in columns) {
                        if (!row.has(column)) continue
                        // The JSON parser yields Int, Long or Double for numbers. For example,
                        // confidence 0.95 takes the Number branch, submitted_at takes the Long
                        // branch, and ids take the string branch.
                        when (val value = row.get(column)) {
                            JSONObject.NULL -> values.putNull(column)
                            is Int -> values.put(column, value)
                            is Long -> values.put(column, value)
                            is Number -> values.put(column, value.toDouble())
                            is Boolean -> values.put(column, if (value) 1 else 0)
                            else -> values.put(column, value.toString())
                        }
                    }
                    // insertOrThrow throws SQLException, which escapes the transaction block and
                    // rolls back the whole restore, including the deletions.
                    insertOrThrow(table, null, values)
                }
            }
        }
        // Every failure throws, so the only value returned is true.
        return true
    }

    /**
     * Counting and inserting in one transaction means the check and the sample insert see the same
     * state.
     */
    fun seedSampleDataIfEmpty() {
        writableDatabase.transaction {
            if (DatabaseUtils.queryNumEntries(this, "banks") == 0L) {
                insertBank(this, "示例题库", "内置示例，用于体验刷题与校对", sampleQuestions())
            }
        }
    }

    /**
     * The where clause is spliced into the SQL text while its values are bound through args.
     * Columns 4 and 5 are passed before 3 because BankSummary takes the counts before updated_at.
     */
    private fun queryBankSummaries(where: String?, args: Array<String>): List<BankSummary> = readableDatabase.rawQuery(
        "SELECT b.id, b.name, b.description, b.updated_at, " +
            "(SELECT COUNT(*) FROM questions q WHERE q.bank_id = b.id), " +
            "(SELECT COUNT(*) FROM chapters c WHERE c.bank_id = b.id) FROM banks b" +
            (if (where != null) " WHERE $where" else "") + " ORDER BY b.updated_at DESC",
        args,
    ).use { c -> c.map { BankSummary(c.getString(0), c.getString(1), c.getString(2), c.getInt(4), c.getInt(5), c.getLong(3)) } }

    /**
     * Callers pass the database they are writing in a transaction. Each question gets a fresh
     * UUID, no chapter, bookmarked 0 and its list index as position; for example, three imported
     * questions get positions 0, 1 and 2.
     */
    private fun insertBank(db: SQLiteDatabase, name: String, description: String, questions: List<ImportedQuestion>): String {
        val bankId = UUID.randomUUID().toString()
        db.insertOrThrow("banks", null, ContentValues().apply {
            put("id", bankId)
            put("name", name)
            put("description", description)
            put("updated_at", System.currentTimeMillis())
        })
        questions.forEachIndexed { index, q ->
            db.insertOrThrow("questions", null, ContentValues().apply {
                put("id", UUID.randomUUID().toString())
                put("bank_id", bankId)
                putNull("chapter_id")
                put("type", q.type.name)
                put("stem", q.stem)
                // Options are stored as an array of {key, content} objects, the shape options()
                // parses back.
                put("options", JSONArray(q.options.map { JSONObject().put("key", it.key).put("content", it.content) }).toString())
                put("correct_keys", JSONArray(q.correctOptionKeys.toList()).toString())
                put("acceptable_answers", answersJson(q.acceptableAnswers))
                put("answer_status", q.answerStatus.name)
                put("reference_answer", q.referenceAnswer)
                put("explanation", q.explanation)
                put("difficulty", q.difficulty)
                put("knowledge_point", q.knowledgePoint)
                put("source_locator", q.sourceLocator)
                put("source_excerpt", q.sourceExcerpt)
                put("confidence", q.confidence)
                put("confidence_level", q.confidenceLevel.name)
                put("review_status", q.reviewStatus.name)
                put("ai_generated", if (q.aiGenerated) 1 else 0)
                put("bookmarked", 0)
                put("position", index)
            })
        }
        return bankId
    }

    /**
     * Only updated_at changes; queryBankSummaries sorts on it.
     */
    private fun touchBank(db: SQLiteDatabase, bankId: String) {
        db.update("banks", ContentValues().apply { put("updated_at", System.currentTimeMillis()) }, "id = ?", arrayOf(bankId))
    }

    /**
     * Only review_status is set, so the answer status and the other fields stay as they are.
     */
    private fun confirmedValues() = ContentValues().apply { put("review_status", ReviewStatus.CONFIRMED.name) }

    /**
     * Columns are looked up by name, which works with the all-column query in queryBankDetail.
     * blankCount is the number of inner answer lists; for example, the sample stored as
     * [["火药"],["指南针"]] has 2 blanks.
     */
    private fun Cursor.toQuestionCard(): QuestionCard {
        val type = QuestionType.valueOf(str("type"))
        return QuestionCard(
            id = str("id"),
            type = type,
            stem = str("stem"),
            options = options(str("options")),
            blankCount = if (type == QuestionType.FILL_BLANK) answers(str("acceptable_answers")).size else 0,
            answerStatus = AnswerStatus.valueOf(str("answer_status")),
            knowledgePoint = str("knowledge_point"),
            confidenceLevel = ConfidenceLevel.valueOf(str("confidence_level")),
            reviewStatus = ReviewStatus.valueOf(str("review_status")),
            aiGenerated = getInt(getColumnIndexOrThrow("ai_generated")) == 1,
        )
    }

    /**
     * Built from a full row; correct_keys is decoded from its JSON array into a set, so repeated
     * keys collapse into one.
     */
    private fun Cursor.toPracticeQuestion() = PracticeQuestion(
        id = str("id"),
        bankId = str("bank_id"),
        type = QuestionType.valueOf(str("type")),
        stem = str("stem"),
        options = options(str("options")),
        correctOptionKeys = JSONArray(str("correct_keys")).let { a -> (0 until a.length()).map { a.getString(it) }.toSet() },
        acceptableAnswers = answers(str("acceptable_answers")),
        answerStatus = AnswerStatus.valueOf(str("answer_status")),
        referenceAnswer = str("reference_answer"),
        explanation = str("explanation"),
        sourceLocator = str("source_locator"),
        knowledgePoint = str("knowledge_point"),
        difficulty = getInt(getColumnIndexOrThrow("difficulty")),
        confidenceLevel = ConfidenceLevel.valueOf(str("confidence_level")),
        reviewStatus = ReviewStatus.valueOf(str("review_status")),
    )

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
     */
    private fun Cursor.str(column: String): String = getString(getColumnIndexOrThrow(column))

    /**
     * Starts from the cursor's current position, so it must get a fresh cursor that is still
     * before the first row; the row lambda reads whichever row the cursor is on.
     */
    private fun <T> Cursor.map(row: () -> T): List<T> = buildList { while (moveToNext()) add(row()) }

    /**
     * Expects an array of objects, each with key and content strings; a missing field makes
     * getString throw JSONException.
     */
    private fun options(json: String): List<QuestionOption> = JSONArray(json).let { a ->
        (0 until a.length()).map { a.getJSONObject(it).let { o -> QuestionOption(o.getString("key"), o.getString("content")) } }
    }

    /**
     * Outer entries are blanks, and each inner array lists the answers accepted for that blank.
     */
    private fun answers(json: String): List<List<String>> = JSONArray(json).let { a ->
        (0 until a.length()).map { i -> a.getJSONArray(i).let { b -> (0 until b.length()).map { b.getString(it) } } }
    }

    /**
     * Produces the nested-array shape that answers() parses.
     */
    private fun answersJson(answers: List<List<String>>): String = JSONArray(answers.map { JSONArray(it) }).toString()

    /**
     * Option keys come from letter offsets: index 0 gives A and index 3 gives D, so every key set
     * must use those letters. Confidence follows the status: ANSWERED gives 0.95 and HIGH,
     * anything else 0.4 and LOW.
     */
    private fun sampleQuestions(): List<ImportedQuestion> {
        fun q(
            type: QuestionType,
            stem: String,
            options: List<String>,
            keys: Set<String> = emptySet(),
            blanks: List<List<String>> = emptyList(),
            reference: String = "",
            explanation: String,
            point: String,
            status: AnswerStatus = AnswerStatus.ANSWERED,
        ) = ImportedQuestion(
            type = type,
            stem = stem,
            options = options.mapIndexed { i, text -> QuestionOption(('A' + i).toString(), text) },
            correctOptionKeys = keys,
            acceptableAnswers = blanks,
            answerStatus = status,
            explanation = explanation,
            difficulty = 1,
            knowledgePoint = point,
            sourceLocator = "示例题库",
            sourceExcerpt = stem,
            confidence = if (status == AnswerStatus.ANSWERED) 0.95 else 0.4,
            confidenceLevel = if (status == AnswerStatus.ANSWERED) ConfidenceLevel.HIGH else ConfidenceLevel.LOW,
            referenceAnswer = reference,
        )
        // Key A stands for 正确 and B for 错误 in the true/false samples.
        val trueFalse = listOf("正确", "错误")
        return listOf(
            q(QuestionType.SINGLE_CHOICE, "中国的首都是哪座城市？", listOf("上海", "北京", "广州", "深圳"), keys = setOf("B"),
                explanation = "北京是中华人民共和国的首都。", point = "地理常识"),
            q(QuestionType.SINGLE_CHOICE, "标准大气压下，水的沸点是多少摄氏度？", listOf("90", "100", "110", "120"), keys = setOf("B"),
                explanation = "标准大气压下水在 100 ℃ 沸腾。", point = "物理常识"),
            q(QuestionType.MULTIPLE_CHOICE, "下列动物中，哪些属于哺乳动物？", listOf("鲸", "鲨鱼", "蝙蝠", "企鹅"), keys = setOf("A", "C"),
                explanation = "鲸和蝙蝠胎生哺乳；鲨鱼是鱼类，企鹅是鸟类。", point = "生物分类"),
            q(QuestionType.TRUE_FALSE, "地球绕太阳公转一周大约需要一年。", trueFalse, keys = setOf("A"),
                explanation = "地球公转周期约为 365 天。", point = "天文常识"),
            q(QuestionType.TRUE_FALSE, "声音在真空中传播得比在空气中更快。", trueFalse, keys = setOf("B"),
                explanation = "声音的传播需要介质，不能在真空中传播。", point = "物理常识"),
            q(QuestionType.FILL_BLANK, "三角形的内角和是____度。", emptyList(), blanks = listOf(listOf("180", "一百八十")),
                explanation = "任意三角形的三个内角之和为 180 度。", point = "平面几何"),
            q(QuestionType.FILL_BLANK, "中国古代四大发明是造纸术、印刷术、____和____。", emptyList(),
                blanks = listOf(listOf("火药"), listOf("指南针")),
                explanation = "四大发明：造纸术、印刷术、火药、指南针。", point = "历史常识"),
            q(QuestionType.SHORT_ANSWER, "简述光合作用的主要过程。", emptyList(),
                reference = "绿色植物在叶绿体中利用光能，把二氧化碳和水合成有机物，同时释放氧气。",
                explanation = "光合作用把光能转化为化学能储存在有机物中。", point = "生物学"),
            q(QuestionType.SINGLE_CHOICE, "下列能源中，属于可再生能源的是哪一项？", listOf("煤炭", "石油", "太阳能", "天然气"),
                explanation = "", point = "能源常识", status = AnswerStatus.MISSING),
        )
    }

    /**
     * TABLES sets the table order for both export and restore.
     */
    private companion object {
        const val DATABASE_NAME = "welvarix.db"
        /**
         * SQLiteOpenHelper compares this number with the stored version to decide whether
         * onUpgrade runs.
         */
        const val DATABASE_VERSION = 1
        /**
         * restoreBackup rejects any JSON whose format field differs from this value.
         */
        const val BACKUP_FORMAT = "welvarix-backup"
        const val BACKUP_VERSION = 1
        val TABLES = listOf("banks", "chapters", "questions", "attempts")

        /** An attempt judged wrong; skips and self-evaluations never count. */
        const val WRONG = "is_correct = 0 AND skipped = 0 AND self_evaluated = 0"
    }
}
