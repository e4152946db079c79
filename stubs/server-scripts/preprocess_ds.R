#!/usr/bin/env python3
# STAND-IN for the job execution server's preprocess_ds.R (the real R script is not available).
# Written in Python 3 (standard library only) but keeps the R script's name and command line, so the
# DTUpload job's generated bash script can call it unchanged at /home/gpro/gpro_bin/netools/.
#
# What it does: reads one delimited text file, takes the sample column (--sample_column, or the
# first column), and writes three comma-separated files next to --out_prefix P:
#   P.csv            the data; first column = the sample column renamed SampleID; missing cells NA
#   P_variables.csv  VariableID,VariableName,DataType,Distribution,VariableType,HasMissingData
#   P_samples.csv    SampleID,HasMissingData
# VariableType/Distribution are guessed from the values (see describe()). Exits non-zero with a
# message on stderr for a missing input file, a missing sample column, a file that does not split
# into at least two columns with the separator, ragged rows, empty/duplicate sample ids or
# duplicate column names.
#
# Usage: preprocess_ds.R --sep comma|semicolon|tab|space [--sample_column NAME] --data_type TYPE
#                        --out_prefix P INPUT.csv
import argparse
import csv
import os
import re
import sys

SEPARATORS = {"comma": ",", "semicolon": ";", "tab": "\t", "space": " ",
              ",": ",", ";": ";", "\\t": "\t", "\t": "\t", " ": " "}
MISSING = {"", "NA", "NaN"}
NUMBER = re.compile(r"^[+-]?(\d+\.?\d*|\.\d+)([eE][+-]?\d+)?$")


def fail(message):
    sys.stderr.write("preprocess_ds.R: error: " + message + "\n")
    sys.exit(1)


def read_table(path, sep):
    """Rows (lists of stripped strings) of a delimited file; blank lines skipped; all same width."""
    if not os.path.isfile(path):
        fail("input file not found: " + path)
    with open(path, newline="", encoding="utf-8-sig") as f:
        reader = csv.reader(f, delimiter=sep, skipinitialspace=(sep == " "))
        rows = [[cell.strip() for cell in row] for row in reader if any(c.strip() for c in row)]
    if not rows:
        fail("input file is empty: " + path)
    if sep == " ":  # trailing blanks would give an empty last field
        rows = [row[:-1] if len(row) > 1 and row[-1] == "" else row for row in rows]
    width = len(rows[0])
    if width < 2:
        fail("could not split the header of %s into at least two columns with separator %r"
             % (path, sep))
    for number, row in enumerate(rows[1:], start=2):
        if len(row) != width:
            fail("row %d of %s has %d fields, the header has %d (wrong separator?)"
                 % (number, path, len(row), width))
    return rows[0], rows[1:]


def skewness(xs):
    n = len(xs)
    mean = sum(xs) / n
    m2 = sum((x - mean) ** 2 for x in xs) / n
    m3 = sum((x - mean) ** 3 for x in xs) / n
    return m3 / m2 ** 1.5 if m2 > 0 else 0.0


def describe(values):
    """(VariableType, Distribution) guessed from the non-missing values of one column."""
    if not values:
        return "Discrete", "Nominal"
    levels = set(values)
    if not all(NUMBER.match(v) for v in values):  # categorical
        return "Discrete", "Binomial" if len(levels) == 2 else "Multinomial"
    xs = [float(v) for v in values]
    if all(x.is_integer() for x in xs):  # counts / integer codes
        if len(set(xs)) == 2:
            return "Discrete", "Binomial"
        if min(xs) < 0:
            return "Discrete", "Normal"
        mean = sum(xs) / len(xs)
        var = sum((x - mean) ** 2 for x in xs) / max(len(xs) - 1, 1)
        if mean > 0 and var / mean > 2:  # clearly overdispersed
            zeros = sum(1 for x in xs if x == 0) / len(xs)
            return "Discrete", "ZINB" if zeros >= 0.3 else "NB"
        return "Discrete", "Poisson"
    if min(xs) > 0 and skewness(xs) > 1:
        return "Continuous", "LogNormal"
    return "Continuous", "Normal"


def write_csv(path, header, rows):
    with open(path, "w", newline="", encoding="utf-8") as f:
        writer = csv.writer(f, lineterminator="\n")
        writer.writerow(header)
        writer.writerows(rows)


def main():
    parser = argparse.ArgumentParser(prog="preprocess_ds.R", allow_abbrev=False,
                                     description="Stand-in for the server's preprocess_ds.R")
    parser.add_argument("--sep", default="comma", help="comma, semicolon, tab or space")
    parser.add_argument("--sample_column", default=None)
    parser.add_argument("--data_type", default="General")
    parser.add_argument("--out_prefix", required=True)
    parser.add_argument("input")
    args = parser.parse_args()

    sep = SEPARATORS.get(args.sep, SEPARATORS.get(args.sep.lower()))
    if sep is None:
        fail("unknown separator %r (comma, semicolon, tab or space)" % args.sep)
    header, rows = read_table(args.input, sep)
    if args.sample_column is None or args.sample_column == "":
        sample_index = 0
    elif args.sample_column in header:
        sample_index = header.index(args.sample_column)
    else:
        fail("sample column %r not found in %s (columns: %s)"
             % (args.sample_column, args.input, ", ".join(header)))
    others = [i for i in range(len(header)) if i != sample_index]
    names = [header[i] for i in others]
    if any(name == "" for name in names):
        fail("a column has an empty name in " + args.input)
    if len(set(names)) != len(names) or "SampleID" in names:
        fail("duplicate column names (or a second SampleID column) in " + args.input)
    ids = [row[sample_index] for row in rows]
    if any(i in MISSING for i in ids):
        fail("empty sample id in column %r" % header[sample_index])
    if len(set(ids)) != len(ids):
        fail("duplicate sample ids in column %r" % header[sample_index])

    prefix = args.out_prefix
    if os.path.dirname(prefix):
        os.makedirs(os.path.dirname(prefix), exist_ok=True)
    data = [[row[sample_index]] + ["NA" if row[i] in MISSING else row[i] for i in others]
            for row in rows]
    write_csv(prefix + ".csv", ["SampleID"] + names, data)

    variables = []
    for i in others:
        column = [row[i] for row in rows]
        present = [v for v in column if v not in MISSING]
        vtype, distribution = describe(present)
        missing = "TRUE" if len(present) < len(column) else "FALSE"
        variables.append([header[i], header[i], args.data_type, distribution, vtype, missing])
    write_csv(prefix + "_variables.csv", ["VariableID", "VariableName", "DataType", "Distribution",
                                          "VariableType", "HasMissingData"], variables)

    samples = [[row[0], "TRUE" if any(v == "NA" for v in row[1:]) else "FALSE"] for row in data]
    write_csv(prefix + "_samples.csv", ["SampleID", "HasMissingData"], samples)
    print("preprocess_ds.R (stand-in): %d samples, %d variables -> %s.csv"
          % (len(rows), len(names), prefix))


if __name__ == "__main__":
    main()
