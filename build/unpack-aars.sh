#!/usr/bin/env bash
# Unpacks each AAR copied by maven-dependency-plugin into <target>/unpacked/<artifact>/ and merges the classes of its
# classes.jar and libs/*.jar into <target>/classes, so the module's jar carries them (Maven puts no AAR on a class path).
set -e
target=$1
rm -rf "$target/unpacked" "$target/classes"; mkdir -p "$target/unpacked" "$target/classes"
for aar in "$target"/aars/*/*.aar; do
  name=$(basename "$aar" .aar); dir="$target/unpacked/$name"
  mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
  done
done
true
