/*
 * Shows one evaluation question with its text, its matching icon and a slider, and passes the
 * slider value to the hosting ExposureEvaluationActivity. newInstance stores the question name,
 * and onCreateView looks up the text and the image by that name, binds the views and leaves them
 * disabled. onStart attaches the slider listeners, starts a fresh timer when sdRequired is set and
 * enables the views, and onStop cancels that timer. Touching the slider cancels the timer, and
 * releasing it saves the answer.
 */
package de.selbelia.morpheuscomp.ui.fragment

import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment

import de.selbelia.morpheus.R
import de.selbelia.morpheuscomp.ui.activity.ExposureEvaluationActivity
import de.selbelia.morpheuscomp.ui.activity.StimulationDetonation

class ExposureEvaluationFragment : Fragment() {
	private var emotionScale: SeekBar? = null
	private var emotionScaleLabel: TextView? = null
	private var questionView: TextView? = null
	private var emotionIcon: ImageView? = null
	var question = ""
	var stimulationDetonation: StimulationDetonation? = null
	private var skipButton: Button? = null
	private var sliderMoved = false

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val rootView: ViewGroup = inflater.inflate(R.layout.fragment_exposure_evaluation, container, false) as ViewGroup
		// A fragment the system recreates gets its question back from the arguments and the timer
		// from its activity.
		question = arguments?.getString("question") ?: question
		// The cast assumes the host is ExposureEvaluationActivity; any other host throws
		// ClassCastException here.
		stimulationDetonation = stimulationDetonation ?: (activity as ExposureEvaluationActivity).stimulationDetonation
		emotionScale = rootView.findViewById<View>(R.id.session_evaluation_slider) as SeekBar
		emotionScaleLabel = rootView.findViewById<View>(R.id.session_evaluation_scale_label) as TextView
		questionView = rootView.findViewById<View>(R.id.session_evaluation_question) as TextView
		emotionIcon = rootView.findViewById<View>(R.id.session_evaluation_emotion_icon) as ImageView
		val preferences = PreferenceManager.getDefaultSharedPreferences(context)
		val isDebugMode = preferences.getBoolean("debugMode", false)
		// The skip button stays hidden and has no listener unless the debugMode preference is
		// true, which defaults to false.
		if (isDebugMode) {
			skipButton = rootView.findViewById<View>(R.id.session_evaluation_skip_button) as Button
			skipButton!!.visibility = View.VISIBLE
			setupSkipButton()
		}
		// If no string resource has this name, getIdentifier returns 0 and getString throws
		// Resources.NotFoundException.
		val fullQuestion = resolveQuestion(question)
		questionView!!.text = fullQuestion
		// The question name doubles as the name of the matching drawable
		val emotionIconId = resources.getIdentifier(question, "drawable", activity!!.packageName)
		@Suppress("DEPRECATION") emotionIcon!!.setImageDrawable(resources.getDrawable(emotionIconId))
		// The views stay disabled until onStart has attached the listeners.
		setElementsEnabled(false)
		return rootView
	}

	override fun onStart() {
		super.onStart()
		addEmotionScaleHooks()
		// stimulationDetonation is set by onCreateView at the latest.
		if (stimulationDetonation!!.sdRequired) {
			stimulationDetonation!!.setupNewTimer()
		}
		setElementsEnabled(true)
		// onProgressChanged fires only on a change, so the label is first filled from the current
		// progress here.
		emotionScaleLabel!!.text = emotionScale!!.progress.toString()
	}

	override fun onStop() {
		// This undoes the timer set up in onStart, so the timer never keeps running while the
		// fragment is stopped.
		if (stimulationDetonation!!.sdRequired) {
			stimulationDetonation!!.cancelTimer()
		}
		super.onStop()
	}

	private fun resolveQuestion(questionName: String): String {
		val resourceId = resources.getIdentifier(questionName, "string", activity!!.packageName)
		return resources.getString(resourceId)
	}

	private fun addEmotionScaleHooks() {
		emotionScale?.setOnClickListener { sliderMoved = true }
		emotionScale?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
			override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
				emotionScaleLabel!!.text = Integer.toString(progress)
			}

			override fun onStartTrackingTouch(seekBar: SeekBar) {
				// The timer stops as soon as the user starts dragging, so it cannot run out during
				// an answer.
				if (stimulationDetonation!!.sdRequired) {
					stimulationDetonation!!.cancelTimer()
				}
			}

			// An answer is saved only on release, not while dragging. Each later release saves
			// again for the same question.
			override fun onStopTrackingTouch(seekBar: SeekBar) {
				(activity as ExposureEvaluationActivity).saveEvaluationAnswer(question, seekBar.progress)
			}
		})
	}

	private fun setElementsEnabled(enabled: Boolean) {
		emotionScale!!.isEnabled = enabled
		questionView!!.isEnabled = enabled
	}

	private fun setupSkipButton() {
		skipButton!!.setOnClickListener {
			(activity as ExposureEvaluationActivity).goToNextActivity()
		}
	}

	companion object {
		/**
		 * The question goes into the arguments as well as the field because only the arguments
		 * survive when the system recreates the fragment.
		 */
		fun newInstance(question: String): ExposureEvaluationFragment {
			val fragment = ExposureEvaluationFragment()
			fragment.question = question
			fragment.arguments = Bundle().apply { putString("question", question) }
			return fragment
		}
	}
}
