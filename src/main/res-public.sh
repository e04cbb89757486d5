#!/usr/bin/env bash
# Writes res/values/public.xml and res/values/ids.xml: every resource that res/ ships,
# pinned to the id that the checked-in R.java gives it, so that aapt's ids match R.java.
# The build runs it before aapt; run it by hand after adding a resource.
cd "$(dirname "$0")/res" || exit 1
R=../java/com/cy/sfriend/R.java
ids=$(cat layout/*.xml menu/*.xml 2>/dev/null | grep -o '@+id/[A-Za-z0-9_]*' | sed 's/@+id\///' | sort -u)
values=$(cat values/*.xml | grep -v '<public ' )
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<!-- written by src/main/res-public.sh from R.java -->'
  echo '<resources>'
  awk '/public static final class/ {t = $5} /public static final int / {sub(";", "", $7); print t, $5, $7}' "$R" |
  while read -r type name id; do
    case $type in
      styleable) continue ;;
      id) grep -qx "$name" <<< "$ids" || continue ;;
      anim|drawable|layout|menu) ls "$type"*/"$name".* > /dev/null 2>&1 || continue ;;
      style) grep -q "<style name=\"$name\"" <<< "$values" || { name=${name//_/.}; grep -q "<style name=\"$name\"" <<< "$values"; } || continue ;;
      *) grep -q "<$type name=\"$name\"" <<< "$values" || continue ;;
    esac
    printf '    <public type="%s" name="%s" id="0x%x" />\n' "$type" "$name" "$id"
  done
  echo '</resources>'
} > values/public.xml
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -o 'type="id" name="[^"]*"' values/public.xml | sed 's/.*name="\(.*\)"/    <item type="id" name="\1" \/>/'
  echo '</resources>'
} > values/ids.xml
