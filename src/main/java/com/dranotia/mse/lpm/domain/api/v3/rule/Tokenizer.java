package com.dranotia.mse.lpm.domain.api.v3.rule;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tokenizer
 * A stateless tokenizer that cuts the passed expression to the tokens.
 */
public final class Tokenizer {

    private Tokenizer() {}

    /**
     * A regular expression for tokenize the expression.
     *
     * <p>This regular expression consists of the following parts:
     *
     * <ul>
     *   <li><code>\s*</code> — matches any leading whitespace characters before the token, if present.</li>
     *   <li><code>(?:...)</code> — starts a non-capturing group.</li>
     *   <li><code>>=|<=|!=</code> — matches comparison operators: <code>>=</code> (greater than or equal), <code><=</code> (less than or equal),
     *       and <code>!=</code> (not equal).</li>
     *   <li><code>[(),=<>]</code> — matches a single character, which can be a parenthesis (<code>(</code>, <code>)</code>),
     *       comma (<code>,</code>), equal sign (<code>=</code>), or less than / greater than (<code><</code>, <code>></code>).</li>
     *   <li><code>'[^']*'</code> — matches text enclosed in single quotes, for example <code>'value'</code>, including the case where the text inside the quotes is absent (<code>''</code>).</li>
     *   <li><code>\w+</code> — matches words, that is, sequences of alphanumeric characters and underscores, for example <code>department</code>, <code>value</code>, <code>name</code>.</li>
     * </ul>
     *
     * <p>Example matching a string: <code>table_name >= 'value1' AND (column = 0 OR column_numb <= 10)</code></p>
     *
     * <p>Description of the example:</p>
     * <ul>
     *   <li><strong><code>table_name</code></strong> — matches the word <code>table_name</code> via <code>\w+</code>.</li>
     *   <li><strong><code>>=</code></strong> — matches the operator <code>>=</code> via <code>>=|<=|!=</code>.</li>
     *   <li><strong><code>'value1'</code></strong> — matches a string in quotes via <code>'[^']*'</code>.</li>
     *   <li><strong><code>AND</code></strong> — matches the word <code>AND</code> via <code>\w+</code>.</li>
     *   <li><strong><code>(</code></strong> — matches an opening parenthesis via <code>[(),=<>]</code>.</li>
     *   <li><strong><code>column</code></strong> — matches the word <code>column</code> via <code>\w+</code>.</li>
     *   <li><strong><code>=</code></strong> — matches an equal sign via <code>[(),=<>]</code>.</li>
     *   <li><strong><code>0</code></strong> — matches a number via <code>\w+</code>.</li>
     *   <li><strong><code>OR</code></strong> — matches the word <code>OR</code> via <code>\w+</code>.</li>
     *   <li><strong><code>column_numb</code></strong> — matches <code>column_numb</code> via <code>\w+</code>.</li>
     *   <li><strong><code><=</code></strong> — matches <code><=</code> via <code>>=|<=|!=</code>.</li>
     *   <li><strong><code>10</code></strong> — matches a number via <code>\w+</code>.</li>
     *   <li><strong><code>)</code></strong> — matches a closing parenthesis via <code>[(),=<>]</code>.</li>
     * </ul>
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("\\s*(?:(?:>=|<=|!=)|[(),=<>]|'[^']*'|\\w+)\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * Returns a token list from the passed expression
     * @param expression expression to split by the tokens
     * @param pattern regular expression pattern to find the tokens
     * @return token list
     */
    public static List<String> tokenize(String expression, @Nullable Pattern pattern) {
        // Example: department IN ('A', 'B') gives department, IN, (, 'A', ",", 'B', ). NOT_IN
        // stays one token because underscore counts as a word character.
        List<String> tokens = new ArrayList<>();
        // A null pattern selects TOKEN_PATTERN. A custom pattern must match whole tokens, because
        // each match becomes exactly one token.
        Pattern thisPattern = (pattern == null) ? TOKEN_PATTERN : pattern;
        Matcher matcher = thisPattern.matcher(expression);

        // find skips characters that no alternative matches, such as '-', a lone '!' or an
        // unclosed quote. Those characters are dropped without any error.
        while (matcher.find()) {
            // Trimming removes the whitespace the pattern absorbs around a token. Spaces inside
            // quotes remain, so 'New York' stays one token.
            String token = matcher.group().trim();
            tokens.add(token);
        }
        return tokens;
    }
}
