#!/usr/bin/env bash
# Makes the storage stand-in's short audio files (espeak-ng and lame, from Debian's packages):
# each ringtone of catalogue.json speaks its own name.
set -e
cd "$(dirname "$0")"
python3 -c 'import json; [print(r["url"], r["name"]) for r in json.load(open("catalogue.json"))["ringtones"]]' |
while read -r file name; do
  espeak-ng -w /tmp/ring.wav "$name"
  lame --quiet -m m -b 16 --resample 16 /tmp/ring.wav "storage/$file"
done
