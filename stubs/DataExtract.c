/*
 * Stand-in for Tableau's native DataExtract library, which can't be had here.
 * It exports only what the Java binding in com.elverel.DataExtract calls. An extract is written as
 * plain UTF-8 text: for each table added, a line "TABLE <name>" followed by "\t<column>:<Type>" for each
 * column; for each row inserted, a line "<table>" followed by "\t<value>" for each column, NULL for a null.
 * The Maven build compiles it into target/libDataExtract.so.
 */
#define _GNU_SOURCE
#include <errno.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <wchar.h>

#define RESULTS(X) X(Success) X(OutOfMemory) X(PermissionDenied) X(InvalidFile) X(FileExists) \
	X(TooManyFiles) X(FileNotFound) X(DiskFull) X(DirectoryNotEmpty) X(NoSuchDatabase) X(QueryError) \
	X(NullArgument) X(DataEngineError) X(Cancelled) X(BadIndex) X(ProtocolError) X(NetworkError) \
	X(InternalError) X(WrongType) X(UsageError) X(InvalidArgument) X(BadHandle) X(UnknownError)
#define TYPES(X) X(Integer) X(Double) X(Boolean) X(Date) X(DateTime) X(Duration) X(CharString) X(UnicodeString)
#define COLLATIONS(X) X(Binary) X(ar) X(cs) X(cs_CI) X(cs_CI_AI) X(da) X(de) X(el) X(en_GB) X(en_US) \
	X(en_US_CI) X(es) X(es_CI_AI) X(et) X(fi) X(fr_CA) X(fr_FR) X(fr_FR_CI_AI) X(he) X(hu) X(is) X(it) \
	X(ja) X(ja_JIS) X(ko) X(lt) X(lv) X(nl_NL) X(nn) X(pl) X(pt_BR) X(pt_BR_CI_AI) X(pt_PT) X(root) X(ru) \
	X(sl) X(sv_FI) X(sv_SE) X(tr) X(uk) X(vi) X(zh_Hans_CN) X(zh_Hant_TW)

#define RESULT_ENUM(n) RESULT_##n,
#define TYPE_ENUM(n) TYPE_##n,
#define COLLATION_ENUM(n) COLLATION_##n,
enum { RESULTS(RESULT_ENUM) };
enum { TYPES(TYPE_ENUM) };
enum { COLLATIONS(COLLATION_ENUM) };

#define RESULT_CONSTANT(n) const int TAB_RESULT_##n = RESULT_##n;
#define TYPE_CONSTANT(n) const int TAB_TYPE_##n = TYPE_##n;
#define COLLATION_CONSTANT(n) const int TAB_COLLATION_##n = COLLATION_##n;
RESULTS(RESULT_CONSTANT)
TYPES(TYPE_CONSTANT)
COLLATIONS(COLLATION_CONSTANT)

#define TYPE_NAME(n) L###n,
static const wchar_t *type_names[] = { TYPES(TYPE_NAME) };

typedef struct { uint16_t *name; char *text; int type; int collation; } Column;
typedef struct { Column *columns; int count; int collation; } TableDefinition;
typedef struct Table { char *name; int count; int *types; struct Table *next; struct Extract *extract; } Table;
/* What is written goes to text, in memory, and reaches the file when the extract is closed. */
typedef struct Extract { FILE *file; FILE *text; char *buffer; size_t size; Table *tables; struct Extract *next; } Extract;
typedef struct { char **values; int count; int *types; } Row;

static Extract *open_extracts;
static wchar_t message[1024];

static int fail(int result, const wchar_t *format, ...) {
	va_list args;
	va_start(args, format);
	vswprintf(message, sizeof message / sizeof *message, format, args);
	va_end(args);
	return result;
}

/* JNA hands a Java string over as wchar_t units that each hold one UTF-16 unit, surrogates included. */
static char *utf8(const wchar_t *s) {
	char *out = malloc(3 * wcslen(s) + 1), *p = out;
	for (; *s; s++) {
		uint32_t c = *s;
		if (c >= 0xD800 && c < 0xDC00 && s[1] >= 0xDC00 && s[1] < 0xE000) {
			c = 0x10000 + ((c - 0xD800) << 10) + (*++s - 0xDC00);
		}
		if (c < 0x80) {
			*p++ = c;
		} else if (c < 0x800) {
			*p++ = 0xC0 | c >> 6;
			*p++ = 0x80 | (c & 0x3F);
		} else if (c < 0x10000) {
			*p++ = 0xE0 | c >> 12;
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		} else {
			*p++ = 0xF0 | c >> 18;
			*p++ = 0x80 | (c >> 12 & 0x3F);
			*p++ = 0x80 | (c >> 6 & 0x3F);
			*p++ = 0x80 | (c & 0x3F);
		}
	}
	*p = 0;
	return out;
}

/* Tableau's strings are NUL-terminated 16-bit units. */
static uint16_t *utf16(const wchar_t *s) {
	size_t length = wcslen(s);
	uint16_t *out = malloc(2 * (length + 1));
	for (size_t i = 0; i <= length; i++) {
		out[i] = s[i];
	}
	return out;
}

const wchar_t *TabGetLastErrorMessage(void) {
	return message;
}

int TabExtractCreate(Extract **outExtract, const wchar_t *path) {
	char *name = utf8(path);
	FILE *file = fopen(name, "wx");
	free(name);
	if (!file) {
		int result = errno == EEXIST ? RESULT_FileExists : errno == ENOENT ? RESULT_FileNotFound
			: errno == EACCES ? RESULT_PermissionDenied : RESULT_UnknownError;
		return fail(result, result == RESULT_FileExists ? L"the file %ls already exists" : L"cannot create the file %ls", path);
	}
	Extract *extract = calloc(1, sizeof *extract);
	extract->file = file;
	extract->text = open_memstream(&extract->buffer, &extract->size);
	extract->next = open_extracts;
	open_extracts = extract;
	*outExtract = extract;
	return RESULT_Success;
}

int TabExtractClose(Extract *extract) {
	Extract **link = &open_extracts;
	while (*link != extract) {
		if (!*link) {
			return fail(RESULT_BadHandle, L"the extract is not open");
		}
		link = &(*link)->next;
	}
	*link = extract->next;
	fclose(extract->text);
	fwrite(extract->buffer, 1, extract->size, extract->file);
	fclose(extract->file);
	free(extract->buffer);
	while (extract->tables) {
		Table *table = extract->tables;
		extract->tables = table->next;
		free(table->name);
		free(table->types);
		free(table);
	}
	free(extract);
	return RESULT_Success;
}

void TabShutdown(void) {
	while (open_extracts) {
		TabExtractClose(open_extracts);
	}
}

int TabExtractAddTable(Extract *extract, const wchar_t *tableName, TableDefinition *definition, Table **outTable) {
	if (definition->count == 0) {
		return fail(RESULT_InvalidArgument, L"the table %ls has no column", tableName);
	}
	Table *table = calloc(1, sizeof *table);
	table->name = utf8(tableName);
	table->count = definition->count;
	table->types = malloc(table->count * sizeof *table->types);
	fprintf(extract->text, "TABLE %s", table->name);
	for (int i = 0; i < table->count; i++) {
		table->types[i] = definition->columns[i].type;
		fprintf(extract->text, "\t%s:%ls", definition->columns[i].text, type_names[table->types[i]]);
	}
	fputc('\n', extract->text);
	table->extract = extract;
	table->next = extract->tables;
	extract->tables = table;
	*outTable = table;
	return RESULT_Success;
}

int TabTableDefinitionCreate(TableDefinition **outTableDefinition) {
	*outTableDefinition = calloc(1, sizeof **outTableDefinition);
	(*outTableDefinition)->collation = COLLATION_Binary;
	return RESULT_Success;
}

int TabTableDefinitionClose(TableDefinition *definition) {
	for (int i = 0; i < definition->count; i++) {
		free(definition->columns[i].name);
		free(definition->columns[i].text);
	}
	free(definition->columns);
	free(definition);
	return RESULT_Success;
}

int TabTableDefinitionGetDefaultCollation(TableDefinition *definition, int *outCollation) {
	*outCollation = definition->collation;
	return RESULT_Success;
}

int TabTableDefinitionSetDefaultCollation(TableDefinition *definition, int collation) {
	definition->collation = collation;
	return RESULT_Success;
}

int TabTableDefinitionAddColumnWithCollation(TableDefinition *definition, const wchar_t *columnName, int columnType, int columnCollation) {
	definition->columns = realloc(definition->columns, (definition->count + 1) * sizeof *definition->columns);
	Column *column = &definition->columns[definition->count++];
	column->name = utf16(columnName);
	column->text = utf8(columnName);
	column->type = columnType;
	column->collation = columnType == TYPE_CharString || columnType == TYPE_UnicodeString ? columnCollation : definition->collation;
	return RESULT_Success;
}

int TabTableDefinitionAddColumn(TableDefinition *definition, const wchar_t *columnName, int columnType) {
	return TabTableDefinitionAddColumnWithCollation(definition, columnName, columnType, definition->collation);
}

int TabTableDefinitionGetColumnCount(TableDefinition *definition, int *outColumnCount) {
	*outColumnCount = definition->count;
	return RESULT_Success;
}

static int check_index(int index, int count) {
	return index < 0 || index >= count
		? fail(RESULT_BadIndex, L"column %d is out of range: there are %d columns", index, count) : RESULT_Success;
}

int TabTableDefinitionGetColumnName(TableDefinition *definition, int columnIndex, uint16_t **outName) {
	int result = check_index(columnIndex, definition->count);
	if (result == RESULT_Success) {
		*outName = definition->columns[columnIndex].name;
	}
	return result;
}

int TabTableDefinitionGetColumnType(TableDefinition *definition, int columnIndex, int *outColumnType) {
	int result = check_index(columnIndex, definition->count);
	if (result == RESULT_Success) {
		*outColumnType = definition->columns[columnIndex].type;
	}
	return result;
}

int TabRowCreate(Row **outRow, TableDefinition *definition) {
	Row *row = calloc(1, sizeof *row);
	row->count = definition->count;
	row->values = calloc(row->count, sizeof *row->values);
	row->types = malloc(row->count * sizeof *row->types);
	for (int i = 0; i < row->count; i++) {
		row->types[i] = definition->columns[i].type;
	}
	*outRow = row;
	return RESULT_Success;
}

int TabRowClose(Row *row) {
	for (int i = 0; i < row->count; i++) {
		free(row->values[i]);
	}
	free(row->values);
	free(row->types);
	free(row);
	return RESULT_Success;
}

/* Sets a column to the formatted value, or to null when format is NULL; type -1 fits any column. */
static int set(Row *row, int column, int type, const char *format, ...) {
	int result = check_index(column, row->count);
	if (result != RESULT_Success) {
		return result;
	}
	if (type >= 0 && type != row->types[column]) {
		return fail(RESULT_WrongType, L"column %d is of type %ls, not %ls", column, type_names[row->types[column]], type_names[type]);
	}
	free(row->values[column]);
	row->values[column] = NULL;
	if (format) {
		va_list args;
		va_start(args, format);
		if (vasprintf(&row->values[column], format, args) < 0) {
			row->values[column] = NULL;
		}
		va_end(args);
	}
	return RESULT_Success;
}

int TabRowSetNull(Row *row, int columnNumber) {
	return set(row, columnNumber, -1, NULL);
}

int TabRowSetInteger(Row *row, int columnNumber, int value) {
	return set(row, columnNumber, TYPE_Integer, "%d", value);
}

int TabRowSetDouble(Row *row, int columnNumber, double value) {
	return set(row, columnNumber, TYPE_Double, "%.17g", value);
}

int TabRowSetBoolean(Row *row, int columnNumber, int value) {
	return set(row, columnNumber, TYPE_Boolean, "%s", value ? "true" : "false");
}

int TabRowSetString(Row *row, int columnNumber, const wchar_t *value) {
	char *text = utf8(value);
	int result = set(row, columnNumber, TYPE_UnicodeString, "%s", text);
	free(text);
	return result;
}

int TabRowSetCharString(Row *row, int columnNumber, const char *value) {
	return set(row, columnNumber, TYPE_CharString, "%s", value);
}

int TabRowSetDate(Row *row, int columnNumber, int year, int month, int day) {
	return set(row, columnNumber, TYPE_Date, "%04d-%02d-%02d", year, month, day);
}

int TabRowSetDateTime(Row *row, int columnNumber, int year, int month, int day, int hour, int minute, int second, int fraction) {
	return set(row, columnNumber, TYPE_DateTime, "%04d-%02d-%02d %02d:%02d:%02d.%04d", year, month, day, hour, minute, second, fraction);
}

int TabRowSetDuration(Row *row, int columnNumber, int days, int hours, int minutes, int seconds, int fraction) {
	return set(row, columnNumber, TYPE_Duration, "%d %02d:%02d:%02d.%04d", days, hours, minutes, seconds, fraction);
}

int TabTableInsert(Table *table, Row *row) {
	if (row->count != table->count || memcmp(row->types, table->types, row->count * sizeof *row->types)) {
		return fail(RESULT_WrongType, L"the row's columns do not match those of the table");
	}
	fputs(table->name, table->extract->text);
	for (int i = 0; i < row->count; i++) {
		fprintf(table->extract->text, "\t%s", row->values[i] ? row->values[i] : "NULL");
	}
	fputc('\n', table->extract->text);
	return RESULT_Success;
}
