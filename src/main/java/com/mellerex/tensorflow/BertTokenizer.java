/*
 * Turns text into model input arrays: onEnable reads a vocabulary into an id map, an id-to-word
 * array and an Aho-Corasick trie of multi-character pieces. process resets the shared Tokenizer,
 * then walks each sentence's mapped characters. CJK characters and punctuation become single
 * tokens. Other characters are buffered and split into word pieces when a space, another single
 * token or the sentence end flushes the buffer. Each sentence ends with [SEP] and raises the
 * segment id. onEnable must run first, and the reused arrays hold only the latest process result.
 */
package com.mellerex.tensorflow;

import com.mellerex.framework.OnEnable;
import com.mellerex.framework.StandardComponent;
import com.mellerex.framework.StandardProperty;
import com.mellerex.nlp.common.CharacterMap;
import com.mellerex.utils.CallbackException;
import com.mellerex.utils.TextIOUtils;
import com.mellerex.writable.WritableInteger;
import com.hankcs.algorithm.AhoCorasickDoubleArrayTrie;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.Consumer;

@StandardComponent("BERT模型")
public class BertTokenizer
{
	/**
	 * Sizes the Tokenizer arrays, which add two slots for [CLS] and one [SEP].
	 */
	@StandardProperty(
		name = "单次序列最长长度",
		description = "单次序列最长长度",
		defaultValue = "510")
	private int sequeceLength;

	@StandardProperty(
		name = "英文转小写",
		description = "是否英文转小写",
		defaultValue = "true")
	private boolean toLowerCase;
	
	/**
	 * A callback that the framework fills with a vocabulary stream reader; ids follow line order
	 * through a counter.
	 */
	@StandardProperty(
		name = "text of vocabulary",
		description = "text of vocabulary",
		defaultValue = "vocab.txt")
	private Consumer<Consumer<InputStream>> vocabText;
	
	private Map<String, Integer> vocab;
	/**
	 * Keys are pieces without the ## prefix; start holds the index of the word-initial line and
	 * end that of the ## line, -1 where the vocabulary lacks that form.
	 */
	private AhoCorasickDoubleArrayTrie<Span> vocabTrie = new AhoCorasickDoubleArrayTrie<>();
	protected Tokenizer tokenizer;
	private CharacterMap characterMap = new CharacterMap();
	/**
	 * Inverse of vocab, indexed by id, used to turn ids back into strings.
	 */
	private String[] vocabulary;
	
	@OnEnable
	private void onEnable() throws IOException
	{
		final Map<String, Span> excludeChinese = new HashMap<>();
		vocab = new HashMap<>();

		try
		{
			vocabText.accept(in ->
			{
				WritableInteger index = new WritableInteger();
				try
				{
					TextIOUtils.processText(in, line ->
					{
						// Lone CJK characters stay out of the trie because process emits them one
						// by one through put.
						if (line.length() > 1 || !isChinese(line.charAt(0)))
						{
							if (line.startsWith("##"))
							{
								String piece = line.substring(2);
								Span span = excludeChinese.get(piece);
								if (span == null)
								{
									span = new Span();
									span.start = -1;
									span.end = -1;
									excludeChinese.put(piece, span);
								}
								// A ##-prefixed line fills only the continuation slot, so "ing"
								// and "##ing" share one Span.
								span.end = index.get();
							} else
							{
								Span span = excludeChinese.get(line);
								if (span == null)
								{
									span = new Span();
									span.start = -1;
									span.end = -1;
									excludeChinese.put(line, span);
								}
								span.start = index.get();
							}
						}
						// A repeated line keeps only its last id in vocab.
						vocab.put(line, index.increase());
						return true;
					});
				} catch (IOException e1)
				{
					throw new CallbackException(e1);
				}
			});
		} catch (CallbackException e)
		{
			// The IOException was wrapped so it could cross the lambda; it is unwrapped here so
			// onEnable still throws it.
			throw e.getInnerException(IOException.class);
		}

		vocabulary = new String[vocab.size()];
		vocab.forEach((word, index) ->
		{
			vocabulary[index] = word;
		});

		vocabTrie.build(excludeChinese);

		// Created once and reused by every process call.
		tokenizer = new Tokenizer(sequeceLength);
	}
	
	public int getSequeceLength()
	{
		return sequeceLength;
	}

	public String normalize(String text)
	{
		return characterMap.normalize(text);
	}

	public String[] tokenize(String sentence)
	{
		process(sentence);
		return id2token();
	}

	/**
	 * Covers [CLS] through the last written position, including each [SEP].
	 */
	protected String[] id2token()
	{
		return id2token(tokenizer.inputIDs, tokenizer.getLength());
	}

	private String[] id2token(int[] inputIDs, int length)
	{
		String[] words = new String[length];
		for (int index = 0; index < length; index++)
		{
			words[index] = vocabulary[inputIDs[index]];
		}
		return words;
	}
	
	/**
	 * Half-open range, as toString shows; wordPieces uses it for source offsets, the trie for a
	 * piece's two ids.
	 */
	protected static class Span
	{
		public int start, end;

		@Override
		public String toString()
		{
			return "[" + start + "-" + end + ")";
		}
	}
	
	protected class Tokenizer
	{
		float[] inputMask;
		int[] inputIDs;
		int[] segmentIDs;
		/**
		 * wordPieces[k] describes the id at inputIDs[k+1], because increase records the span
		 * before moving currentIndex.
		 */
		public Span[] wordPieces;
		StringBuilder buffer;

		int currentIndex; // index of input_ids
		/**
		 * Spaces and zero-mapped characters don't advance it; skipped marks do.
		 */
		int sourceIndex; // index of source_index
		int segmentID;

		Tokenizer(int sequeceLength)
		{
			inputIDs = new int[sequeceLength + 2];
			inputMask = new float[inputIDs.length];
			Arrays.fill(inputMask, 1.0F);
			segmentIDs = new int[inputIDs.length];

			wordPieces = new Span[sequeceLength];
			for (int i = 0; i < wordPieces.length; i++)
			{
				wordPieces[i] = new Span();
			}

			buffer = new StringBuilder(sequeceLength);
		}

		/**
		 * Counts [CLS] too: one sentence of two pieces gives 1 + 2 + 1 = 4.
		 */
		public int getLength()
		{
			return currentIndex + 1;
		}

		void reset()
		{
			// 归0
			Arrays.fill(inputIDs, 0);
			Arrays.fill(segmentIDs, 0);
			Arrays.fill(inputMask, 0);

			// Position 0 is [CLS] after each reset; currentIndex then points at the last written
			// id.
			inputIDs[0] = vocab.get("[CLS]");

			currentIndex = 0;
			sourceIndex = 0;
			segmentID = 0;
			segmentIDs[0] = 0;

			buffer.setLength(0);
		}

		public void flush()
		{
			if (buffer.length() == 0)
				return;

			// Every vocabulary piece found anywhere in the buffered word, overlapping or not.
			List<AhoCorasickDoubleArrayTrie.Hit<Span>> hits = vocabTrie.parseText(buffer);
			// Orders hits by begin, longest first on ties, so polling yields greedy longest-match
			// candidates left to right.
			PriorityQueue<AhoCorasickDoubleArrayTrie.Hit<Span>> queue = new PriorityQueue<>((h1, h2) ->
			{
				int n = h1.begin - h2.begin;
				if(n != 0)
				{
					return n;
				}
				
				return h2.end - h1.end;
			});
			queue.addAll(hits);
			int start = 0;
			AhoCorasickDoubleArrayTrie.Hit<Span> first;
			while (queue.size() > 0)
			{
				first = queue.poll();
				// Hits overlapping the part already consumed are dropped.
				if (first.begin < start)
				{
					continue;
				}
				
				// While start is 0 nothing has been emitted for this word, so the word-initial id
				// is required; later pieces need the ## id.
				if(start == 0)
				{
					if(first.value.start == -1)
					{
						//first word piece, skip。
						continue;
					}
					// For "playing" with "play" and "##ing" known, "play" [0,4) emits its start id
					// and sets start to 4, hits beginning at 1 to 3 are dropped, and "ing" [4,7)
					// emits its end id.
					increase(first.value.start, start, first.begin, first.end);
					start = first.end;
				}else
				{
					if(first.value.end == -1)
					{
						//tail piece, skip。
						continue;
					}
					increase(first.value.end, start, first.begin, first.end);
					start = first.end;
				}
			}

			// 收尾
			for (int i = start; i < buffer.length(); i++)
			{
				// Each character after the last matched piece becomes one [UNK].
				increase(vocab.get("[UNK]"));
			}

			buffer.setLength(0);
		}
		
		/**
		 * Emits one [UNK] per uncovered character between the previous piece and this hit, then
		 * the hit spanning end - start characters.
		 */
		private void increase(int id, int unkStart, int start, int end)
		{
			for(int i = unkStart;i < start;i ++)
			{
				increase(vocab.get("[UNK]"));
			}
			increase(id, end - start);
		}
		
		private void increase(int id)
		{
			increase(id, 1);
		}
		
		/**
		 * The span is recorded before currentIndex moves; sourceIndex advances by length, so a
		 * 4-character piece from offset 3 covers [3,7).
		 */
		private void increase(int id, int length)
		{
			Span span = wordPieces[currentIndex];
			span.start = sourceIndex;
			span.end = sourceIndex + length;
			currentIndex++;
			inputIDs[currentIndex] = id;
			segmentIDs[currentIndex] = segmentID;

			sourceIndex += length;
		}

		public void put(char c)
		{
			// Flushing first keeps a pending word ahead of this character.
			flush();
			
			Integer id = vocab.get(String.valueOf(c));
			if(id == null)
			{
				id = vocab.get("[UNK]");
			}
			increase(id);
		}

		/**
		 * [SEP] is written directly, with no wordPieces span and no sourceIndex advance; the
		 * segment id then rises so the next sentence gets 1.
		 */
		public void end()
		{
			flush();
			
			currentIndex++;
			inputIDs[currentIndex] = vocab.get("[SEP]");
			segmentIDs[currentIndex] = segmentID;
			segmentID++;
		}

		public void append(char c)
		{
			buffer.append(c);
		}

		/**
		 * Advances source offsets for a character that yields no token.
		 */
		public void increase()
		{
			sourceIndex++;
		}
	}
	
	
	/**
	 * One reset serves all sentences, so two give [CLS] A [SEP] B [SEP] with segment ids 0 then 1.
	 */
	public void process(String... sentences) 
	{
		tokenizer.reset();
		for (String sentence : sentences)
		{
			for(int i = 0;i < sentence.length();i ++)
			{
				char c = sentence.charAt(i);
				c = characterMap.get(c);
	
				// A zero from characterMap or a space ends the current word.
				if (c == 0 || c == ' ')
				{
					tokenizer.flush();
					continue;
				}
	
				if (isChinese(c))
				{
					tokenizer.put(c);
					continue;
				}
				
				if(Character.getType(c) == Character.NON_SPACING_MARK)
				{
					//跳过非空白标记
					tokenizer.increase();
					continue;
				}
				
				if (toLowerCase)
				{
					// Lowercases, decomposes with NFD and keeps the first non-mark char, so "É"
					// becomes "e"; if all are marks, c keeps its mapped value.
					String t = Normalizer.normalize(String.valueOf(c).toLowerCase(), Normalizer.Form.NFD);
					for(char t0 : t.toCharArray())
					{
						if(Character.getType(t0) != Character.NON_SPACING_MARK)
						{
							c = t0;
							break;
						}
					}
				}
				
				// Punctuation is its own token; other characters extend the buffered word.
				if (isPunctuation(c))
				{
					tokenizer.put(c);
				}else
				{
					tokenizer.append(c);
				}
			}
			
			tokenizer.end();
		}
	}

	/**
	 * Checks whether `chars` is a punctuation character.
	 */
	private static boolean isPunctuation(char cp)
	{
		// We treat all non-letter/number ASCII as punctuation.
		// Characters such as "^", "$", and "`" are not in the Unicode
		// Punctuation class but we treat them as punctuation anyways, for
		// consistency.
		if ((cp >= 33 && cp <= 47) || (cp >= 58 && cp <= 64) || (cp >= 91 && cp <= 96) || (cp >= 123 && cp <= 126))
		{
			return true;
		}

		// Beyond the ASCII ranges, the Unicode general category decides.
		int cat = Character.getType(cp);
		if (cat == Character.CONNECTOR_PUNCTUATION || cat == Character.DASH_PUNCTUATION
				|| cat == Character.END_PUNCTUATION || cat == Character.FINAL_QUOTE_PUNCTUATION || cat == Character.INITIAL_QUOTE_PUNCTUATION
				|| cat == Character.OTHER_PUNCTUATION || cat == Character.START_PUNCTUATION)
			return true;

		return false;
	}

	/**
	 * Checks whether CP is the codepoint of a CJK character.
	 */
	private static boolean isChinese(char cp)
	{
		// A char holds only BMP values, so supplementary CJK blocks can't be tested here.
		if ((cp >= 0x4E00 && cp <= 0x9FFF)
			|| (cp >= 0x3400 && cp <= 0x4DBF)
			|| (cp >= 0xF900 && cp <= 0xFAFF))
			return true;

		return false;
	}

	public int getLength()
	{
		return tokenizer.getLength();
	}

	public int[] getInputIdBuffer()
	{
		// Returns the live array, overwritten by the next process; only the first getLength
		// entries belong to the last input.
		return tokenizer.inputIDs;
	}

	public int[] getSegmentIdBuffer()
	{
		return tokenizer.segmentIDs;
	}

	public String getWord(int id)
	{
		return vocabulary[id];
	}

	public int getId(String word)
	{
		// An unknown word makes vocab.get return null, and unboxing it throws
		// NullPointerException.
		return vocab.get(word);
	}
}
