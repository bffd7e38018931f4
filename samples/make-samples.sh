#!/bin/bash
# Makes the sample songs in this folder: a short sine tone per song (written by perl), encoded
# with lame (Debian package `lame`), which also writes the ID3 tags. Nothing is fetched.
set -e
cd "$(dirname "$0")"

# file seconds hertz title artist album track year genre
song() {
    perl -e '($s, $hz) = @ARGV; for $i (0 .. 16000 * $s - 1) {
        print pack("s<", 8000 * sin(6.2831853 * $hz * $i / 16000)) }' "$2" "$3" |
        lame --quiet -r -s 16 --bitwidth 16 --signed --little-endian -m m -b 16 \
            --add-id3v2 --tt "$4" --ta "$5" --tl "$6" --tn "$7" --ty "$8" --tg "$9" - "$1"
}

song 01-morning-tone.mp3 1.5 440 "Morning Tone" "Sine Quartet" "First Light" 1 2015 Ambient
song 02-noon-tone.mp3 2 494 "Noon Tone" "Sine Quartet" "First Light" 2 2015 Ambient
song 03-square-dance.mp3 1 523 "Square Dance" "The Oscillators" "Waveforms" 1 2016 Electronic
song 04-saw-blade.mp3 1.5 587 "Saw Blade" "The Oscillators" "Waveforms" 2 2016 Electronic
song 05-evening-hum.mp3 2 330 "Evening Hum" "Sine Quartet" "Dusk" 1 2017 Ambient
song 06-night-pulse.mp3 1 392 "Night Pulse" "The Oscillators" "Dusk" 2 2017 Electronic
